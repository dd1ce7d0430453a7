/*
 * Namespace context that binds exactly one prefix to one URI for XPath evaluation, resolving in
 * both directions.
 */
package transformer.xml;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

public class LocalNamespaceContext implements NamespaceContext {
	
	private String _prefix = null;
	private String _uri = null;
	
	public LocalNamespaceContext(String prefix, String uri) {
		_prefix = prefix;
		_uri = uri;
	}
	
	@Override
	public String getNamespaceURI(String prefix) {
		// Any prefix except the configured one resolves to null.
		if(_prefix.equals(prefix)) {
			return _uri;
		}
		else {
			return null;
		}
	}

	@Override
	public String getPrefix(String uri) {
		if(_uri.equals(uri)) {
			return _prefix;
		}
		else {
			return null;
		}
	}

	@Override
	public Iterator getPrefixes(String uri) {
		return null;
	}
}
