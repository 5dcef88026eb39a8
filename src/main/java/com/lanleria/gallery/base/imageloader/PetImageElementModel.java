/*
 * Holds one picture with its vote count, rating and uploader's names and link. The picture, votes
 * and rating can be replaced later, while the other fields are fixed once the object is built.
 */
package com.lanleria.gallery.base.imageloader;

import android.graphics.Bitmap;

/**
 * One picture of a catalog with its votes, rating and uploader's data.
 */
public class PetImageElementModel {
	private Bitmap picture;
	private int votes;
	private float generalRating;
	private String username;
	private String petname;
	private String origLink;
	private int petId;
	private int themeId;

	/**
	 * The pet and theme ids keep their default of 0 with this constructor.
	 */
	public PetImageElementModel(Bitmap picture, int votes, float generalRating,
			String username, String petname, String origLink) {
		this.picture = picture;
		this.votes = votes;
		this.generalRating = generalRating;
		this.username = username;
		this.petname = petname;
		this.origLink = origLink;
	}

	/**
	 * Delegates to the shorter constructor for the shared fields, then adds the two ids.
	 */
	public PetImageElementModel(Bitmap picture, int votes, float generalRating,
			String username, String petname, String origLink, int petId, int themeId) {
		this(picture, votes, generalRating, username, petname, origLink);
		this.petId = petId;
		this.themeId = themeId;
	}

	public Bitmap getPicture() {
		return picture;
	}

	/**
	 * Callers can replace the bitmap later, for example when a full-size picture arrives after a
	 * thumbnail; the old bitmap is not recycled here.
	 */
	public void setPicture(Bitmap picture) {
		this.picture = picture;
	}

	public int getVotes() {
		return votes;
	}

	public void setVotes(int votes) {
		this.votes = votes;
	}

	public float getGeneralRating() {
		return generalRating;
	}

	public void setGeneralRating(float generalRating) {
		this.generalRating = generalRating;
	}

	public String getUsername() {
		return username;
	}

	public String getPetname() {
		return petname;
	}

	public String getOrigLink() {
		return origLink;
	}

	public int getPetId() {
		return petId;
	}

	public int getThemeId() {
		return themeId;
	}
}
