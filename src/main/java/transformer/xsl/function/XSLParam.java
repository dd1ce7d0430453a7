/*
 * Holds a named parameter whose value comes from evaluating its optional XPath expression as a
 * string against the context node.
 */
package transformer.xsl.function;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import transformer.xsl.Context;

public class XSLParam {
	private String name;
	private String match;
	
	public XSLParam(String name) {
		this.name = name;
		this.match = null;
	}
	
	public XSLParam(String name, String match) {
		this.name = name;
		this.match = match;
	}
	
	public String getValue(Context context) {
		XPath path = XPathFactory.newInstance().newXPath();
		if (match!=null) {
			try {
				return (String) path.evaluate(match, context.getContext(), XPathConstants.STRING);
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
		}
		// A parameter built with only a name, or whose expression fails to evaluate, yields null.
		return null;
		
	}
}
