/*
 * Orders the outputs of an xsl:for-each by a key read from each selected node. The constructor
 * reads the sort element's select, order and data-type attributes and picks a text or integer
 * list. The caller then feeds one output list per node through addNodeList and finally calls
 * createResultNodeList. Keys live in a TreeMap, so groups come back in natural key order, reversed
 * when descending.
 */
package transformer.xsl.function;

import java.util.TreeMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import transformer.exception.BadXSLFunction;
import transformer.misc.Debug;
import transformer.xml.ResultNodeList;
import transformer.xsl.Context;
import transformer.xsl.Result;
import transformer.xsl.instruction.Instruction;
import transformer.xsl.instruction.InstructionFactory;

public class XSLSort {

	private boolean ascending;
	private String match;

	private SortedNodeList list;

	public XSLSort(Node sort, Context context, Result result)
			throws BadXSLFunction {
		// The sort node must resolve to an instruction that yields at least one node; otherwise
		// the sort counts as malformed and BadXSLFunction is thrown.
		Instruction instruction = InstructionFactory.createInstruction(sort);
		if (instruction == null) {
			throw new BadXSLFunction();
		}

		NodeList resultList = instruction.runInstruction(context, result);
		if (resultList == null || resultList.getLength() <= 0)
			throw new BadXSLFunction();

		NamedNodeMap attributes = sort.getAttributes();
		Node selectAttr = attributes.getNamedItem("select");
		Node orderAttr = attributes.getNamedItem("order");
		Node typeAttr = attributes.getNamedItem("data-type");
		if (selectAttr != null) {
			this.match = selectAttr.getNodeValue();
			// Only the exact value ascending sorts upward; any other order value, such as
			// descending, sorts downward, and a missing order sorts upward.
			if (orderAttr != null)
				this.ascending = orderAttr.getNodeValue().equals("ascending");
			else
				this.ascending = true;

			// Text keys compare as strings, so 10 comes before 9; with data-type number they
			// compare as integers and 9 comes before 10.
			this.list = new TextSortedNodeList();
			if (typeAttr != null && typeAttr.getNodeValue().equals("number"))
				this.list = new NumberSortedNodeList();
		} else {
			throw new BadXSLFunction();
		}
	}

	public boolean addNodeList(Context context, NodeList result) {
		return this.list.addNodeList(this.match, context, result);
	}

	public ResultNodeList createResultNodeList() {
		return this.list.createResultNodeList(this.ascending);
	}

	class NumberSortedNodeList extends SortedNodeList<Integer> {

		@Override
		boolean addNodeList(String match, Context context, NodeList result) {
			Integer key = this.getKey(match, context);
			if (key != null) {
				put(key, result);
				return true;
			}
			return false;
		}

		private Integer getKey(String match, Context context) {
			String value;
			try {
				value = (String) xpath.evaluate(match,
						context.getContext(), XPathConstants.STRING);
				// Integer.parseInt rejects decimals such as 2.5, values outside the int range and
				// the empty string that XPath gives for a missing node, so such nodes get no key
				// and are left out.
				return Integer.parseInt(value);
			} catch (XPathExpressionException e) {
				e.printStackTrace();
				return null;
			} catch (NumberFormatException e) {
				Debug.println("[Sort] Le nombre ne peut être trié car il ne peut etre stocké dans un entier !", 0);
				return null;
			}
		}
	}

	class TextSortedNodeList extends SortedNodeList<String> {
	
		@Override
		boolean addNodeList(String match, Context context, NodeList result) {
			String key = this.getKey(match, context);
			if (key != null) {
				put(key, result);
				return true;
			}
			return false;
		}
	
		private String getKey(String match, Context context) {
			try {
				return (String) xpath.evaluate(match,
						context.getContext(), XPathConstants.STRING);
			} catch (XPathExpressionException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	abstract class SortedNodeList<E> {
		protected TreeMap<E, NodeList> indexes;
		protected XPath xpath;

		public SortedNodeList() {
			this.xpath = XPathFactory.newInstance().newXPath();
			this.indexes = new TreeMap<E, NodeList>();
		}

		abstract boolean addNodeList(String match, Context context, NodeList result);

		// Les noeuds de même clé sont regroupés dans l'ordre d'ajout
		protected void put(E key, NodeList result) {
			// Merging into a fresh list keeps the earlier and the new nodes under one key; a plain
			// put would drop the earlier group.
			NodeList previous = indexes.get(key);
			if (previous != null) {
				ResultNodeList merged = new ResultNodeList();
				merged.addNodeList(previous);
				merged.addNodeList(result);
				result = merged;
			}
			indexes.put(key, result);
		}

		ResultNodeList createResultNodeList(boolean ascending) {
			ResultNodeList index = new ResultNodeList();
			// With groups 1→[a] and 2→[b,c], ascending yields a,b,c and descending yields b,c,a,
			// because only the group order is reversed.
			NodeList[] array = indexes.values().toArray(new NodeList[0]);
			if (ascending) {
				for (NodeList ns : array)
					index.addNodeList(ns);
			} else {
				for (int i = array.length - 1; i >= 0; i--)
					index.addNodeList(array[i]);
			}
			return index;
		}
	}
}
