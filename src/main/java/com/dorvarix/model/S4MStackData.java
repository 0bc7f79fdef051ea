/*
 * Serializable holder for a stack of S4MRequest objects, capped at 50 by addRequest;
 * setListOfRequest can replace the stack, even with null.
 */
package com.dorvarix.model;

import java.io.Serializable;
import java.util.Stack;

public class S4MStackData implements Serializable{
	private static final long serialVersionUID = 1L;
	private Stack<S4MRequest> listOfRequest = new Stack<S4MRequest>();

	public Stack<S4MRequest> getListOfRequest() {
		return listOfRequest;
	}

	public void setListOfRequest(Stack<S4MRequest> listOfRequest) {
		this.listOfRequest = listOfRequest;
	}
	
	/**
	 * Returns true for any non-null request, even when a null stack or a size of 50 means it is
	 * not pushed; a null request returns false.
	 */
	public boolean addRequest(S4MRequest request){
		boolean add = false;
		if (request != null) {
			add = true;
			if (listOfRequest!= null && listOfRequest.size() < 50) {
					listOfRequest.push(request);
				}
		}
		return add;
	}

	@Override
	public String toString() {
		if (listOfRequest != null) {
			for (int i = 0; i < listOfRequest.size(); i++) {
				listOfRequest.get(i).toString();
			}
		}
		return super.toString();
	}
}
