package com.fenlerix.library;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class layout {
		public static final int main = 2130968629;
	}
}
