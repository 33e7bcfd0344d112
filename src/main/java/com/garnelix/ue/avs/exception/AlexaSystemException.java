package com.garnelix.ue.avs.exception;

/**
 * Exceptions thrown by Alexa
 */
public class AlexaSystemException extends AVSException {

	/**
	 * Kept apart from the message so that getDescription returns only the description text.
	 */
	private final String code;

	/**
	 * The generic parameterized constructor
	 * @param code the code for this particular exception
	 * @param description the description of this exception
	 */
	public AlexaSystemException(String code, String description){
		super(description);
		this.code = code;
	}

	/**
	 * Provides a more detailed description of this exception
	 * @return the description of the exception
	 */
	public String getDescription(){
		return getMessage();
	}

	/**
	 * toString()
	 * @return the complete string representation of this exception
	 */
	public String toString(){
		// For example, code "E1" with description "bad" gives "E1: bad".
		return code + ": "+ getMessage();
	}



}
