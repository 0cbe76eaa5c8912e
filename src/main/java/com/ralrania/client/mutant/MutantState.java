/*
 * Declares a getter and setter pair for an integer mutant level.
 */
package com.ralrania.client.mutant;

public interface MutantState {

	int downfall$mutant();

	void downfall$setMutant(int level);
}
