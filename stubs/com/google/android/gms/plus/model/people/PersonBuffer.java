/*
 * Stand-in for a page of Google+ people of Google Play services (no registry serves it).
 */
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public class PersonBuffer {
	private List<Person> people;

	public PersonBuffer(List<Person> people) {
		this.people = new ArrayList<Person>(people);
	}

	public int getCount() {
		return people.size();
	}

	public Person get(int index) {
		return people.get(index);
	}

	public void close() {
		people = new ArrayList<Person>();
	}
}
