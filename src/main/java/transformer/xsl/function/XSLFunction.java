package transformer.xsl.function;

import transformer.xsl.Result;

public class XSLFunction {

	/**
	 * Classe responsable de la correspondance entre une transfo demandée et
	 * une transfo valide en XPath
	 */
	/**
	 * Méthode statique de formattage, toutes les conversions doivent passer 
	 * par cette méthode
	 * @param instruction String représentant une fonction renseignée comme attribut xsl
	 * @return fonction xsl convertie au format xpath, et sinon la fonction inchangée
	 */
	public static String format(String instruction, Result result) {
		if (instruction.startsWith("key(")) {
			// Ici nous utilisons les clés XSL : key('nom', 'valeur')
			String[] splitted = instruction.split("'");
			// Splitting on single quotes turns key('k', 'v') into key(, k, ", ", v, ) so index 1
			// is the key name and index 3 the looked-up value. A value that is not a quoted literal
			// gives fewer parts and no name.
			String name = splitted.length > 3 ? splitted[1] : null;
			
			XSLKey key = result.keys.get(name);
			// An unregistered key name, or no name, falls through and returns the instruction unchanged.
			if (key != null)
				return key.getXPathExpression(splitted[3]);
		}
		return instruction;
	}
}
