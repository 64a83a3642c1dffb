/*
 * Holds one piece of text in a public mutable field set by the constructor.
 */
package com.jalneren.clipper.widget;

public class WidgetItem {
	public String text;

	public WidgetItem(String text) {
		this.text = text;
	}
}
