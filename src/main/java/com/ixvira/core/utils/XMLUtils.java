/*
 * Converts between a flat map and a single-level XML document whose root holds one element per
 * key: getXmlString writes the document, and parseXML reads the root's child elements back into a
 * map, returning null on any failure.
 */
package com.ixvira.core.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 微信支付使用的扁平 XML：&lt;xml&gt;&lt;k&gt;v&lt;/k&gt;...&lt;/xml&gt;
 */
public class XMLUtils {

    public static String getXmlString(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            // The ampersand is replaced first so the entities added for < and > are not escaped
            // again; for example a<b&c becomes a&lt;b&amp;c, and a null value is written as the
            // text null.
            String v = String.valueOf(e.getValue()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            sb.append('<').append(e.getKey()).append('>').append(v).append("</").append(e.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }

    /**
     * @return 根节点下各子节点的名称和文本，解析失败时返回 null
     */
    public static Map<String, String> parseXML(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // 不读取外部实体与外部 DTD（文件、网址）：一律当作空内容
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // A null xml throws inside the try and, like any parse error, yields null.
            Element root = builder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
            Map<String, String> map = new HashMap<String, String>();
            NodeList nodes = root.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    // Text content gathers all descendant text, and a repeated element name keeps
                    // only its last value.
                    map.put(node.getNodeName(), node.getTextContent());
                }
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
