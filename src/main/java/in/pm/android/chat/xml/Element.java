/*
 * Builds XML trees in memory and writes them out as text. Trees are assembled with chained
 * addChild and setAttribute calls, searched by element name and optionally by xmlns, and
 * serialised by toString: attributes in the order they were set, then child elements recursively,
 * then the escaped text content. Subclasses work on the protected fields directly.
 */
package in.pm.android.chat.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element with attributes, child elements and text content; toString() gives its XML.
 */
public class Element {
	protected final String name;
	/**
	 * LinkedHashMap keeps attributes in insertion order, so the same element always serialises the
	 * same way.
	 */
	protected final Map<String, String> attributes = new LinkedHashMap<>();
	protected final List<Element> children = new ArrayList<>();
	protected String content;

	public Element(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the child, not this, so a chain after addChild goes on to configure the new element.
	 */
	public Element addChild(Element child) {
		children.add(child);
		return child;
	}

	public Element addChild(String name) {
		return addChild(new Element(name));
	}

	public Element addChild(String name, String xmlns) {
		return addChild(name).setAttribute("xmlns", xmlns);
	}

	public Element findChild(String name) {
		for (Element child : children) {
			if (child.getName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	public Element findChild(String name, String xmlns) {
		for (Element child : children) {
			// The xmlns argument must not be null; a child with no xmlns attribute never matches.
			if (child.getName().equals(name) && xmlns.equals(child.getAttribute("xmlns"))) {
				return child;
			}
		}
		return null;
	}

	public List<Element> getChildren() {
		return children;
	}

	/** A null value removes the attribute. */
	public Element setAttribute(String name, String value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
		return this;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public Element setContent(String content) {
		this.content = content;
		return this;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		StringBuilder xml = new StringBuilder("<").append(name);
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			xml.append(' ').append(attribute.getKey()).append("='").append(escape(attribute.getValue())).append('\'');
		}
		// An element with neither text nor children is written self-closing; for example, new
		// Element("presence") gives <presence/>.
		if (content == null && children.isEmpty()) {
			return xml.append("/>").toString();
		}
		xml.append('>');
		for (Element child : children) {
			// Appending a child calls its toString, so the whole subtree is written recursively;
			// children come before the text content.
			xml.append(child);
		}
		if (content != null) {
			xml.append(escape(content));
		}
		return xml.append("</").append(name).append('>').toString();
	}

	private static String escape(String text) {
		// & is replaced first so the ampersands of the entities added afterwards are not escaped a
		// second time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
}
