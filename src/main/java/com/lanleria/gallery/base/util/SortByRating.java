/*
 * Pairs a picture index with its rating so that the indexes can be ordered by rating.
 */
package com.lanleria.gallery.base.util;

/**
 * The index of a picture with its rating, sorted ascending by rating.
 */
public class SortByRating {
	public int i;
	public float rating;

	public SortByRating(int i, float rating) {
		this.i = i;
		this.rating = rating;
	}

	/**
	 * Sorts items from low to high inclusive by rating, ascending, with a middle pivot. For
	 * example, ratings [3,1,2] with pivot 1 become [1,3,2] after one swap, then the right part
	 * with pivot 3 becomes [1,2,3]. The unsigned shift halves the sum of the bounds without
	 * overflow.
	 */
	public static void quicksort(SortByRating[] items, int low, int high) {
		if (low >= high) {
			return;
		}
		float pivot = items[(low + high) >>> 1].rating;
		int left = low;
		int right = high;
		while (left <= right) {
			while (items[left].rating < pivot) {
				left++;
			}
			while (items[right].rating > pivot) {
				right--;
			}
			if (left <= right) {
				SortByRating tmp = items[left];
				items[left] = items[right];
				items[right] = tmp;
				left++;
				right--;
			}
		}
		quicksort(items, low, right);
		quicksort(items, left, high);
	}
}
