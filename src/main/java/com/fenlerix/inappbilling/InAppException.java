package com.fenlerix.inappbilling;

/**
 * Exception thrown when something went wrong with in-app billing. An
 * InAppException has an associated result (an error).
 */
public class InAppException extends Exception {
	
	/**
	 * Must be non-null. The constructor reads its message for the exception text.
	 */
	Purchase mResult;

	public InAppException(Purchase r) {
		this(r, null);
	}
	/**
	 * Wraps the response code and message in a Purchase so getResult works the same for both
	 * forms.
	 */
	public InAppException(int response, String message) {
		this(new Purchase(response, message));
	}
	public InAppException(Purchase r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r;
	}

	/** Returns the result (error) that this exception signals. */
	public Purchase getResult() { return mResult; } 
}
