/*
 * Wraps a plant id in a nested Plant.
 */
package com.calmeto.smartclient.bean;

/**
 * A plant of the home carousel (held in Utils.carousels); plant.getId() is the plant id.
 */
public class RspPlantCarousel {

	public Plant plant;

	/**
	 * The constructor always makes a Plant, so a freshly built carousel entry has a non-null plant
	 * holding the given id.
	 */
	public RspPlantCarousel(String id) {
		plant = new Plant();
		plant.id = id;
	}

	/**
	 * This is the nested Plant, not the top-level Plant class of the same package.
	 */
	public static class Plant {

		public String id;

		public String getId() {
			return id;
		}
	}
}
