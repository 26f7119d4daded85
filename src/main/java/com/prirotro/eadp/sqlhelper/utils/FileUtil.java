/*
 * Static helpers for writing and copying files. A list of lines can be written to a file in a
 * chosen charset. A source path or stream can be copied to a destination path, with missing parent
 * folders created on demand. Both copy overloads lead to the stream version, which opens the
 * destination, passes both streams to the private buffered copy loop, and then closes the input.
 * Close failures go through the shared close helper, which logs them instead of throwing.
 */
package com.prirotro.eadp.sqlhelper.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileUtil.class);

    /**
     * Copies in 10 KB chunks until read returns -1. It closes the input side but only flushes the
     * output, so the caller must close the output stream itself.
     */
    private static void writeFile(InputStream inputStream, OutputStream outputStream) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        BufferedOutputStream bos = new BufferedOutputStream(outputStream);
        byte[] buffer = new byte[1024 * 10];
        while (true) {
            int read = bis.read(buffer);
            if (read < 0) {
                break;
            }
            bos.write(buffer, 0, read);
        }
        bis.close();
        bos.flush();
    }

    /**
     * 写入成文本文件
     * 每行写入一个字符串
     */
    public static void writeListToFile(List<String> stringList, File toFile, String charSet) throws IOException {
        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(toFile),
                charSet));
        try {
            for (int i = 0; i < stringList.size(); i++) {
                String strContent = stringList.get(i) + "\n";
                // Every string gets a trailing newline first. An empty or whitespace-only element
                // therefore becomes blank and is skipped, while a null element is written as the
                // text "null".
                if (!StringUtils.isBlank(strContent)) {
                    bufferedWriter.write(strContent);
                }
            }
            bufferedWriter.flush();
        } finally {
            FileUtil.close(bufferedWriter);
        }
    }

    /**
     * 关闭流
     */
    public static void close(Closeable closeable) {
        // An IOException is logged and swallowed, but a null argument still throws
        // NullPointerException.
        try {
            closeable.close();
        } catch (IOException e) {
            LOGGER.error("关闭流失败:{},{}", closeable, e.getMessage());
        }
    }

    /**
     * 拷贝文件
     * @param srcFileAbsPath srcFile 源文件
     * @param descFilePath desc 目的文件
     */
    public static File copyFile(String srcFileAbsPath, String descFilePath) throws IOException {
        srcFileAbsPath = srcFileAbsPath.trim();
        final File srcFile = new File(srcFileAbsPath);
        final File descFile = new File(descFilePath);
        // The stream overload closes the input stream opened here.
        FileInputStream srcInput = new FileInputStream(srcFile);
        copyFile(srcInput, descFilePath);
        return descFile;
    }

    /**
     * 拷贝文件
     * @param inputStream 输入流
     * @param descFilePath 目的文件
     */
    public static File copyFile(InputStream inputStream, String descFilePath) throws IOException {
        descFilePath = descFilePath.trim();
        //新生成目的文件
        final File descFile = new File(descFilePath);
        //如果文件不存在，自动创建文件所在目录
        if (!descFile.exists()) {
            // Uses the absolute file so that a bare relative name still has a parent directory.
            descFile.getAbsoluteFile().getParentFile().mkdirs();
        }
        // try-with-resources closes the output stream, which writeFile leaves open.
        try (FileOutputStream descOutput = new FileOutputStream(descFile)) {
            writeFile(inputStream, descOutput);
        } finally {
            close(inputStream);
        }
        return descFile;
    }
}
