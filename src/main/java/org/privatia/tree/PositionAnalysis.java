/*
 * Keeps one threat list per player number, 0 to 2, so the index equals the player; the analyzer
 * fills lists 1 and 2.
 */
package org.privatia.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The threats of each player in one position.
 */
public class PositionAnalysis {

	final List<List<Threat>> threats = new ArrayList<List<Threat>>();

	PositionAnalysis() {
		for (int p = 0; p <= 2; p++) {
			threats.add(new ArrayList<Threat>());
		}
	}

	public Iterator getThreats(int player) {
		return threats.get(player).iterator();
	}
}
