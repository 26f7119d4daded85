/*
 * Reads a module file with SAX and records, as the web root URL, the first attribute of the first
 * root element after a webroots element. Parsing happens in the constructor. If the module has no
 * file or parsing fails, the error is logged and getWebRootUrl returns null.
 */
package com.prirotro.eadp.sqlhelper.exppatch;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 模块解析器，目前仅用来解析webroot
 **/
public class ModuleParser extends DefaultHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ModuleParser.class);

    /**
     * 判断是否是 webroot标签里的元素
     */
    private boolean isWeb = false;
    /**
     * 模块web 根目录路径
     */
    private String webRootUrl;

    public ModuleParser(Module module) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 禁止DOCTYPE，防止外部实体注入
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            VirtualFile moduleFile = module.getModuleFile();
            if (moduleFile != null) {
                SAXParser parser = factory.newSAXParser();
                parser.parse(moduleFile.getInputStream(), this);
            }
        } catch (Exception e) {
            LOGGER.error("解析文件错误:{}", module.getName());
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Once a root has been captured, isWeb is cleared, so later root elements are ignored
        // unless another webroots tag opens first.
        if (!isWeb && qName.equals("webroots")) {
            isWeb = true;
        }
        if (isWeb && qName.equals("root")) {
            // Takes the first attribute by position, whatever its name.
            webRootUrl = attributes.getValue(0);
            isWeb = false;
        }
    }

    public String getWebRootUrl() {
        return webRootUrl;
    }
}
