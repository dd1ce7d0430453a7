package transformer.xsl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import transformer.misc.Debug;

/**
 * Modélisation d'un template XSL
 */
public class Template {
	
	/**
	 * match is null for templates known only by name. name may be null for templates with a
	 * pattern.
	 */
	private String match; // String de motif
	private String name; // Nom du template
	private Node node; // Noeud du template

	/**
	 * Constructeur
	 * @param match Chaine de motif pour la recherche
	 * @param name Le nom du template
	 * @param node Le noeud du template
	 */
	public Template(String match, String name, Node node) {
		this.match = match;
		this.name = name;
		this.node = node;
	}

	/**
	 * Accesseur en lecture du match
	 * @return Chaine de motif
	 */
	public String getMatchString() {
		return match;
	}

	/**
	 * Accesseur en lecture du nom de template
	 * @return Le nom du template
	 */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "[name : " + name + " | motif : " + match + "]";
	}

	/**
	 * Accesseur en lecture du noeud
	 * @return Le noeud du template
	 */
	public Node getNode() {
		return node;
	}

	/**
	 * Lance le template
	 * @param context Contexte pour la transformation
	 * @param result Noeud résultat
	 * @return Liste des enfants résultant de la transformation
	 */
	public NodeList runTemplate(Context context, Result result) {
		Debug.println("[Template] Execution " + this.toString(), 1);
		// Only the children are passed, so the xsl:template element itself never reaches the
		// result.
		return RuleBody.runRuleBody(this.node.getChildNodes(), context, result);		
	}
}
