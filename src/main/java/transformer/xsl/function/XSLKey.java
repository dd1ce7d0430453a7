/*
 * Stores a key's match and use expressions; value 42 with match book and use @id becomes
 * book[@id='42'].
 */
package transformer.xsl.function;

public class XSLKey {
	private String match;
	private String use;

	public XSLKey(String match, String use) {
		this.match = match;
		this.use = use;
	}

	public String getMatch() {
		return match;
	}

	public String getUse() {
		return use;
	}
	
	public String getXPathExpression(String value) {
		return match + "[" + use + "='" + value + "']";
	}

}
