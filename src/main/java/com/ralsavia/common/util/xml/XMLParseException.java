/*
 * JdomParseUtils throws this OX2JException subtype to wrap XML parse and XPath errors; each
 * constructor passes its message and cause to the superclass.
 */
package com.ralsavia.common.util.xml;

import com.ralsavia.common.exception.OX2JException;

public class XMLParseException extends OX2JException {
	private static final long serialVersionUID = 1L;

	public XMLParseException() {
		super();
	}

	public XMLParseException(String message) {
		super(message);
	}

	public XMLParseException(Throwable e) {
		super(e);
	}

	public XMLParseException(String message, Throwable e) {
		super(message, e);
	}
}
