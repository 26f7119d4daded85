/*
 * Parses XML with dom4j and reads values from it: trimmed child text, the JDBC connection
 * properties of a Hibernate configuration, and the root element's attributes. Every parse goes
 * through the stream-based getRootElement. That method turns off validation and the loading of
 * external DTDs and entities, and always closes the stream. The two readers catch all errors and
 * return whatever they collected before the failure.
 */
package com.prirotro.eadp.sqlhelper.utils;

import com.prirotro.eadp.sqlhelper.database.DataBaseException;
import com.prirotro.eadp.sqlhelper.dbmapper.JdbcConfig;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class XmlUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(XmlUtils.class);

    /**
     * Takes the first direct child with that name; a missing child throws NullPointerException.
     */
    public static String getElement(String elementName, Element rootElement) {
        Element childElement = rootElement.element(elementName);
        return childElement.getText().trim();
    }

    public static String[] getElements(String elementName, Element rootElement) {
        // Direct children only, kept in document order.
        List<Element> elementList = rootElement.elements(elementName);
        String[] elementsArr = new String[elementList.size()];
        for (int i = 0; i < elementList.size(); i++) {
            Element element = elementList.get(i);
            elementsArr[i] = element.getText().trim();
        }
        return elementsArr;
    }

    public static Element getRootElement(String filePath) throws Exception {
        // Relative names resolve against this class's package. A missing resource raises
        // DataBaseException instead of returning null.
        URL fileURL = XmlUtils.class.getResource(filePath);
        if (fileURL != null) {
            InputStream inputStream = XmlUtils.class.getResourceAsStream(filePath);
            return getRootElement(inputStream);
        }
        throw new DataBaseException("配置文件不存在：" + filePath);
    }

    /**
     * 获取xml格式配置文件根元素
     */
    public static Element getRootElement(InputStream inputStream) throws DocumentException, SAXException {
        try {
            //构造SAX读取器
            SAXReader saxReader = new SAXReader();
            //获取并配置一个解析器来使用
            saxReader.setValidation(false);
            // These features stop the reader from fetching external DTDs or expanding external
            // entities, so parsing reads nothing beyond the given stream.
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = saxReader.read(inputStream);
            return document.getRootElement();
        } catch (DocumentException | SAXException e) {
            LOGGER.error("解析xml配置文件错误:错误信息:{}", e.getMessage());
            // The error is logged and rethrown unchanged, and the finally block still closes the
            // stream.
            throw e;
        } finally {
            FileUtil.close(inputStream);
        }
    }

    /**
     * 获取hibernate配置文件中配置的连接信息
     */
    public static JdbcConfig readHibernateConfig(VirtualFile virtualFile) {
        JdbcConfig jdbcConfig = new JdbcConfig();
        try {
            Element rootElement = XmlUtils.getRootElement(virtualFile.getInputStream());
            Element sessionFactory = rootElement.element("session-factory");
            // The session-factory element must exist. Otherwise the NullPointerException is caught
            // below and an empty config is returned.
            List<Element> properties = sessionFactory.elements("property");
            for (Element property : properties) {
                //获取属性的名字
                Attribute nameAttrib = property.attribute("name");
                // A property without a name attribute throws here, which ends the loop with the
                // fields read so far.
                String attribValue = nameAttrib.getValue();
                String propertyValue = StringUtils.trim(property.getText());
                // Properties with other names are ignored, and a repeated name overwrites the
                // earlier value.
                if ("connection.driver_class".equals(attribValue)) {
                    jdbcConfig.setDriverClassName(propertyValue);
                } else if ("connection.url".equals(attribValue)) {
                    jdbcConfig.setUrl(propertyValue);
                } else if ("connection.username".equals(attribValue)) {
                    jdbcConfig.setUsername(propertyValue);
                } else if ("connection.password".equals(attribValue)) {
                    jdbcConfig.setPassword(propertyValue);
                }
            }
            return jdbcConfig;
        } catch (Exception e) {
            LOGGER.error("解析hibernate配置文件错误:{},错误信息:{}", virtualFile, e.getMessage());
            return jdbcConfig;
        }
    }

    /**
     * 依据xml配置字符串，获取配置的属性map
     */
    public static Map<String, Object> readXmlAttrib(String xmlData) {
        // getBytes uses the platform default charset.
        InputStream inputStream = new ByteArrayInputStream(xmlData.getBytes());
        Map<String, Object> xmlDataMap = new HashMap<>();
        try {
            Element rootElement = getRootElement(inputStream);
            for (int i = 0; i < rootElement.attributeCount(); i++){
                Attribute attribute = rootElement.attribute(i);
                String attributeName = attribute.getName();
                String value = rootElement.attributeValue(attributeName);
                if (StringUtils.isNotBlank(value)) {
                    // Names are upper-cased and blank values are dropped, so <x url="a" user=" "/>
                    // gives {URL=a}.
                    xmlDataMap.put(attributeName.toUpperCase(), value);
                }
            }
            return xmlDataMap;
        } catch (Exception e) {
            LOGGER.error("解析xml配置文件错误:错误信息:{},xml字符串:{}", e.getMessage(), xmlData);
            return xmlDataMap;
        }
    }
}
