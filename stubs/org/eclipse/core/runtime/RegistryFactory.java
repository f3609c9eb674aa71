package org.eclipse.core.runtime;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the platform's access to the extension registry: the registry holds the extensions declared in every
 * {@code plugin.xml} on the class path.
 */
public final class RegistryFactory {

  /**
   * Static class.
   */
  private RegistryFactory() {
  }

  /**
   * Returns the extension registry, read from every {@code plugin.xml} on the class path.
   * 
   * @return the registry
   */
  public static IExtensionRegistry getRegistry() {
    final List<Element> extensions = new ArrayList<Element>();
    try {
      final Enumeration<URL> files = RegistryFactory.class.getClassLoader().getResources("plugin.xml");
      while (files.hasMoreElements()) {
        final InputStream in = files.nextElement().openStream();
        try {
          final NodeList nodes =
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("extension");
          for (int i = 0; i < nodes.getLength(); i++) {
            extensions.add((Element) nodes.item(i));
          }
        } finally {
          in.close();
        }
      }
    } catch (final Exception e) {
      throw new IllegalStateException("Cannot read plugin.xml", e);
    }
    return new IExtensionRegistry() {
      /** {@inheritDoc} */
      @Override
      public IConfigurationElement[] getConfigurationElementsFor(final String extensionPointId) {
        final List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>();
        for (final Element extension : extensions) {
          if (extensionPointId.equals(extension.getAttribute("point"))) {
            for (Node child = extension.getFirstChild(); child != null; child = child.getNextSibling()) {
              if (child instanceof Element) {
                elements.add(createElement((Element) child));
              }
            }
          }
        }
        return elements.toArray(new IConfigurationElement[elements.size()]);
      }
    };
  }

  /**
   * Wraps an element of an extension.
   * 
   * @param element
   *          the XML element
   * @return the configuration element
   */
  private static IConfigurationElement createElement(final Element element) {
    return new IConfigurationElement() {
      /** {@inheritDoc} */
      @Override
      public String getName() {
        return element.getTagName();
      }

      /** {@inheritDoc} */
      @Override
      public Object createExecutableExtension(final String propertyName) throws CoreException {
        final String className = element.getAttribute(propertyName);
        try {
          return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (final Exception e) {
          throw new CoreException("Cannot create " + className, e);
        }
      }
    };
  }
}
