/*
 * Exception that carries a list of problem fields, each with a description, so the caller can show
 * them and let the user retry.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.CboError;

import java.util.Vector;

public class RetryException extends DisplayableException {
	
	protected Vector ProblemFields = null;
	protected Vector ProblemDescription = null;

	public RetryException( String message ) {
		super(message);
		ProblemFields = new Vector();
		ProblemDescription = new Vector();
	}
	public RetryException( CboError cboError ) {
		super(cboError);		
		ProblemFields = new Vector();
		ProblemDescription = new Vector();
	}
	
	/**
	 * Both vectors grow together, so index i in each refers to the same problem and one size
	 * counts both.
	 */
	public void addProblem(String Field, String Description) {
		ProblemFields.add(Field);
		ProblemDescription.add(Description);
	}	
	
	/**
	 * An index outside 0 to getNumberOfProblems() - 1 makes elementAt throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getField(int index) {
		return (String)ProblemFields.elementAt(index);
	}	
	
	public String getDescription(int index) {
		return (String)ProblemDescription.elementAt(index);
	}	
	
	/**
	 * @return The Number of Elements in the Vectors
	 */
	public int getNumberOfProblems() {
		return ProblemFields.size();
	}	
	
	
}
