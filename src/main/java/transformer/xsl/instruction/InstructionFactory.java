/*
 * Maps instruction node names to implementation classes read from a config file and builds
 * instances reflectively. init must run first; until then the map is empty and createInstruction
 * returns null for every node.
 */
package transformer.xsl.instruction;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.w3c.dom.Node;

import transformer.misc.Debug;
import transformer.misc.DynamicLoad;

public class InstructionFactory {
	
	private static String INSTRUCTION_RESOLVER_FILENAME = "../conf/resolverInstruction.conf";
	private static HashMap<String, String> INSTRUCTION_RESOLVER = new HashMap<String, String>();

	public static boolean init() {
		try (FileReader fReader = new FileReader(INSTRUCTION_RESOLVER_FILENAME);
				BufferedReader reader = new BufferedReader(fReader)) {
			
			String buffer;
			String[] separation;
			while ((buffer = reader.readLine()) != null) {
				separation = buffer.trim().split(" ");
				// Lines split on single spaces, so two spaces between the parts give an empty
				// second part and the line is ignored. The second part also needs at least two
				// characters. A repeated name keeps the last line's class.
				if (separation.length > 1 && separation[0].length() > 0 && separation[1].length() > 1) {
					INSTRUCTION_RESOLVER.put(separation[0], separation[1]);
				}
			}
			
			return true;
		} catch (IOException e) {
			Debug.println("[Error] Cannot read instruction resolver file. Process cannot be continued !", 0);
		}
		return false;
	}
	
	public static Instruction createInstruction(Node instructionNode) {
		String[] splitted = instructionNode.getNodeName().split(" "); // Seul le premier mot du nom du noeud est utilisé
		String className = INSTRUCTION_RESOLVER.get(splitted[0]);
		Object[] initargs = { instructionNode };
		if (className != null) {
			try {
				// The class needs a constructor taking a Node.
				return (Instruction) DynamicLoad.newSpecificInstance(className, new Class[]{Node.class}, initargs);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
