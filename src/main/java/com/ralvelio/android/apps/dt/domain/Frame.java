/*
 * Maps one pending reading to a row of the frames table through ORMLite, which fills the generated
 * id column when the row is inserted.
 */
package com.ralvelio.android.apps.dt.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One reading waiting for upload: when it was taken (epoch ms) and its payload.
 */
@DatabaseTable(tableName = "frames")
public class Frame {
	@DatabaseField(generatedId = true)
	private long id;
	@DatabaseField
	private long takenAt;
	@DatabaseField
	private String payload;

	Frame() {
		// for ORMLite
	}

	public Frame(long takenAt, String payload) {
		this.takenAt = takenAt;
		this.payload = payload;
	}
}
