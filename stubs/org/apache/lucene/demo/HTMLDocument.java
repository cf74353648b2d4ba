/*
 * Stand-in for org.apache.lucene.demo.HTMLDocument, the demo class shipped with
 * the Lucene 1.2 distribution (not served by any Maven registry). Only the members
 * jfactory calls. The HTML is parsed with the JDK's own HTML parser
 * (javax.swing.text.html.parser.ParserDelegator); .txt files are taken as plain text.
 */
package org.apache.lucene.demo;

import java.io.File;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.apache.lucene.document.DateField;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

public class HTMLDocument {
  static char dirSep = System.getProperty("file.separator").charAt(0);
  static final int SUMMARY_LENGTH = 200;

  /** uid del fichero: path (con \u0000 como separador) + fecha de modificacion. */
  public static String uid(File f) {
    return f.getPath().replace(dirSep, '\u0000') + "\u0000" + DateField.timeToString(f.lastModified());
  }

  /** Deshace uid(): path con '/' y sin la fecha. */
  public static String uid2url(String uid) {
    String url = uid.replace('\u0000', '/');
    return url.substring(0, url.lastIndexOf('/'));
  }

  /** Document con url, modified, uid, contents, summary y title del fichero. */
  public static Document Document(File f) throws Exception {
    String text = read(f);
    final StringBuffer title = new StringBuffer();
    final StringBuffer body = new StringBuffer();
    if (f.getPath().endsWith(".txt")) {
      body.append(text);
    } else {
      new ParserDelegator().parse(new StringReader(text), new HTMLEditorKit.ParserCallback() {
        boolean inTitle = false, inStyle = false;
        public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
          if (t == HTML.Tag.TITLE) inTitle = true;
          if (t == HTML.Tag.STYLE) inStyle = true;
        }
        public void handleEndTag(HTML.Tag t, int pos) {
          if (t == HTML.Tag.TITLE) inTitle = false;
          if (t == HTML.Tag.STYLE) inStyle = false;
        }
        public void handleText(char[] data, int pos) {
          if (!inStyle) (inTitle ? title : body).append(data).append(' ');
        }
      }, true);
    }
    String contents = body.toString().trim();
    String summary = contents.replaceAll("\\s+", " ");
    if (summary.length() > SUMMARY_LENGTH) summary = summary.substring(0, SUMMARY_LENGTH) + "...";
    String t = title.toString().trim();

    Document doc = new Document();
    doc.add(Field.UnIndexed("url", f.getPath().replace(dirSep, '/')));
    doc.add(Field.Keyword("modified", DateField.timeToString(f.lastModified())));
    doc.add(new Field("uid", uid(f), false, true, false));
    doc.add(Field.Text("contents", new StringReader(t + " " + contents)));
    doc.add(Field.UnIndexed("summary", summary));
    doc.add(Field.Text("title", t.length() > 0 ? t : f.getName()));
    return doc;
  }

  /** Texto del fichero: UTF-8 si lo es, si no ISO-8859-1. */
  static String read(File f) throws Exception {
    byte[] b = Files.readAllBytes(f.toPath());
    try {
      return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
    } catch (CharacterCodingException e) {
      return new String(b, StandardCharsets.ISO_8859_1);
    }
  }
}
