package org.xvideo.videoeditor.database;

import java.io.Serializable;

/** The project data of the other export type. */
public class SerializeEditData implements Serializable {
	private static final long serialVersionUID = 1L;
}
