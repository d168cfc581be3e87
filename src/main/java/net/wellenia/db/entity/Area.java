/*
 * Represents one region row in a parent/child hierarchy: parent_id refers to another area's id,
 * level marks depth, and isProvince and isCity test level 1 and level 2. Equality compares ids
 * only, and the id -1000 marks an auto entry.
 */
package net.wellenia.db.entity;

import net.wellenia.db.annotation.IField;
import net.wellenia.db.annotation.IId;
import net.wellenia.db.annotation.ITable;

@ITable(name = "areas")
public class Area {
	@IField(notNull = true, title = "area_name")
	private String area_name;

	@IField(notNull = true, title = "code")
	private String code;

	@IField(notNull = true, title = "_id")
	@IId(auto = true)
	private int id = 0;

	@IField(notNull = true, title = "level")
	private int level;

	@IField(notNull = true, title = "parent_id")
	private int parent_id = 0;

	/**
	 * Fixed sentinel id; isAuto returns true only when id equals it.
	 */
	public static int getAutoId() {
		return -1000;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Area)) {
			return false;
		}
		Area other = (Area) o;
		if (this.id == other.getId()) {
			return true;
		}
		return false;
	}

	public String getArea_name() {
		return area_name;
	}

	public String getCode() {
		return code;
	}

	public int getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public int getParent_id() {
		return parent_id;
	}

	public boolean isAuto() {
		return id == getAutoId();
	}

	public boolean isCity() {
		return level == 2;
	}

	public boolean isProvince() {
		return level == 1;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	@Override
	public String toString() {
		return this.area_name;
	}

}
