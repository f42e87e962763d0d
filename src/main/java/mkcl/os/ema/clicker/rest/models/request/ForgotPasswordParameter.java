/*
 * Holds a username and an integer input-type code as one request parameter, set by the constructor
 * and changeable through plain accessors.
 */
package mkcl.os.ema.clicker.rest.models.request;

public class ForgotPasswordParameter {

	private String username;
	/**
	 * Stored exactly as given; nothing here checks its range or meaning.
	 */
	private int typeOfInput;

	public ForgotPasswordParameter(String username, int typeOfInput) {
		super();
		this.username = username;
		this.typeOfInput = typeOfInput;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getTypeOfInput() {
		return typeOfInput;
	}

	public void setTypeOfInput(int typeOfInput) {
		this.typeOfInput = typeOfInput;
	}

}
