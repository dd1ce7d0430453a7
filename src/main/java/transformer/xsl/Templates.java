package transformer.xsl;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import transformer.misc.Debug;
import transformer.xml.LocalNamespaceContext;
import transformer.xml.ResultNodeList;

/**
 * Classe de parsing de fichier XSL
 */
public class Templates {
	private String filename; // Nom du fichier XSL (chemin) à parser
	private NodeList nodes; // Tampon servant à parser les templates et à extraire les informations importantes
	private Hashtable<String,Template> namedtemplates; // Table des templates nommés
	/**
	 * A template with a match attribute goes here, and also in namedtemplates when it has a name.
	 */
	private ArrayList<Template> matchtemplates; // Liste (dans l'ordre d'apparition) des templates avec motif (avec ou sans nom)
	
	/**
	 * Constructeur
	 * @param filename String indiquant le nom de fichier
	 */
	public Templates(String filename) throws XPathExpressionException {
		this.filename = filename;
		this.namedtemplates = new Hashtable<String,Template>();
		this.matchtemplates = new ArrayList<Template>();
		// Empty until loadTemplates replaces it. An XPath error there propagates out of the
		// constructor.
		this.nodes = new ResultNodeList();
		loadTemplates();
	}

	/**
	 * Retourne le nom du fichier de templates
	 * @return Le nom du fichier
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Charge les templates depuis le fichier
	 * @throws XPathExpressionException
	 */
	private void loadTemplates() throws XPathExpressionException {		
		// The file name is used as a system ID, and the XPath call parses the file itself.
		InputSource source = new InputSource(filename);
		
		/* Use an XPath query to grab nodes */
		XPath xpath = XPathFactory.newInstance().newXPath();
		
		xpath.setNamespaceContext(new LocalNamespaceContext("xsl", "http://www.w3.org/1999/XSL/Transform"));
		
		// Only xsl:template elements that are direct children of the top element are found.
		this.nodes = (NodeList) xpath.evaluate("/*/xsl:template", source, XPathConstants.NODESET);
		
		Debug.println("[Templates] " + nodes.getLength() + " templates trouvés dans le fichier '" + filename + "'", 1);
		
		/* Parcourt chaque template et l'ajoute à la table des templates */
		for(int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			NamedNodeMap nnm = n.getAttributes();
			
			Template template = null;
			if(nnm != null) {
				Node match = nnm.getNamedItem("match");
				Node name = nnm.getNamedItem("name");
				
				if(match != null) {
					template = new Template(match.getNodeValue(), name != null ? name.getNodeValue() : null, n);
					matchtemplates.add(template);
					if(name != null)
						namedtemplates.put(name.getNodeValue(), template);
				} else {
				    if(name != null) {
				        template = new Template(null, name.getNodeValue(), n);
				        // A later template with the same name replaces the earlier one.
				        namedtemplates.put(name.getNodeValue(), template);
					}
				}
				
				/* Affiche les informations sur le noeud chargé */
				if(template != null) {
					Debug.println("[Template] Chargement " + template.toString(), 1);
				}
			} else {
				Debug.println("[Template] Erreur de chargement : template sans attributs",0);
			}
		}
	}
	
	/**
	 * Renvoie un template dont on connaît le nom
	 * @param name Le nom du template
	 * @return Une référence sur le template (s'il existe)
	 */
	public Template getNamedTemplate(String name) {
	    // Returns null when no template was registered under this name.
	    return this.namedtemplates.get(name);
	}
	
	/**
	 * Renvoie une liste de templates correspondant à un noeud donné.<br/>
	 * Si aucun template ne correspond, renvoie une ArrayList vide.
	 * @param node Le noeud à évaluer
	 * @return Une ArrayList de template(s)
	 */
	public ArrayList<Template> findTemplates(Node node) {		
		
		// A template matches when its pattern, evaluated from the node or from any of its
		// ancestors, selects the node. Each template is added at most once, and the list follows
		// stylesheet order. For example, pattern "item" evaluated from a parent selects that
		// parent's item children.
		ArrayList<Template> list = new ArrayList<Template>();
		
		Iterator<Template> iterator = this.matchtemplates.iterator();
		
		// No namespace context is set here, so a prefixed pattern does not resolve; the exception
		// is printed and that template is skipped.
		XPath xpath = XPathFactory.newInstance().newXPath();
	
		Template t = null;
		
		/* Parcourt la liste des templates */
		while(iterator.hasNext()) {
			t = iterator.next();
			
			String match = t.getMatchString();
			
			Debug.println("[Find template] Teste template de motif " + match, 4);
			
			try {
				NodeList nodelist;
				
				nodelist = (NodeList) xpath.evaluate(match, node, XPathConstants.NODESET);
				
				int j = 0;
				boolean found = false;
				Debug.println("[Find template] Evaluation de " + match + " à partir de " + node.getNodeName(),4);

				while(nodelist.getLength() > j && !found) {
					if(nodelist.item(j++).equals(node)) {
						list.add(t);
						Debug.println("[Find template] Template correspond",4);
						found = true;
					}
				}
				
				Node n = node;
				// The walk stops at the first match or after the document node, so a template that
				// never matches is evaluated once per ancestor level.
				while(!found && (n=n.getParentNode()) != null) {
					// Si le match a déjà été trouvé, inutile d'évaluer les ancêtres
					NodeList newnodelist = (NodeList) xpath.evaluate(match, n, XPathConstants.NODESET);
					int k = 0;
					Debug.println("[Find template] Evaluation de " + match + " à partir de " + n.getNodeName(),4);
					while(newnodelist.getLength() > k && !found) {
						if(newnodelist.item(k++).equals(node)) {
							list.add(t);
							found = true;
							Debug.println("[Find template] Template correspond",4);
						}
					}
				}
			} catch(XPathExpressionException e) {
				e.printStackTrace();
			}
			
		}
		Debug.println("[Find templates] Trouve "+list.size()+" template(s).",4);
		return list;
	}
	
	@Override
	public String toString() {
		String connu = "Template(s) charg(s) depuis le fichier " + filename + "\n";
		
		/* Affiche les informations de chaque template */
		for(int i = 0; i < nodes.getLength(); i++) {
		    Node n = nodes.item(i);
			connu += "Noeud " + i;
			NamedNodeMap nnm = n.getAttributes();
			connu += "(" + n.getNodeName() + ")" + " match " 
			        + "[" + nnm.getNamedItem("match") + "]"
			        + " name " + "[" 
			        + nnm.getNamedItem("name") + "]"
			        + " #fils = " + n.getChildNodes().getLength() + "\n";
		}
		
		return connu + "Tables internes: " 
		        + this.matchtemplates.size()+" templates avec motif et " + this.namedtemplates.size() 
		        + " templates nommes\n";
	}
	
	public ArrayList<Template> getMatchTemplates() {
	    // Returns the internal list itself, so changes to it affect this object.
	    return this.matchtemplates;
	}	
}
