/*
 * Writes signature pad strokes into an SVG file. write builds the whole document in memory with an
 * XmlSerializer: an svg element sized to the strokes' bounds, a g element carrying the shared
 * stroke style, and one path per stroke. It then writes the bytes to the file, creating the file
 * and its parent directories if absent. The bounds are computed first because both the size and
 * the path offsets depend on them.
 */
package com.syvafen.android.util;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Xml;

import com.github.gcacace.signaturepad.utils.Stroke;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlSerializer;

public class SignatureSvgFileWriter {

  /**
   * Write the signature data to a SVG file.
   */
  public void write(List<Stroke> signatureData, File signatureFile) throws IOException {
    FileOutputStream fos = null;
    StringWriter writer = null;

    try {
      if (!signatureFile.exists()) {
        signatureFile.getParentFile().mkdirs();
        signatureFile.createNewFile();
      }

      XmlSerializer xmlSerializer = Xml.newSerializer();
      // Opening the stream empties any existing file before serialisation starts.
      fos = new FileOutputStream(signatureFile);
      writer = new StringWriter();
      xmlSerializer.setOutput(writer);

      xmlSerializer.startDocument("UTF-8", true);

      RectF viewBox = computeBounds(signatureData);
      //svg
      openSvgDocument(xmlSerializer, viewBox);
      //g, path ...
      writePath(xmlSerializer, signatureData, viewBox);
      closeSvgDocument(xmlSerializer);

      // The serialised text is converted with the platform's default charset, which is UTF-8 on
      // Android.
      fos.write(writer.toString().getBytes());
    } finally {
      // Both resources are closed even when writing throws, and errors raised while closing are
      // ignored.
      IOUtils.closeQuietly(fos);
      IOUtils.closeQuietly(writer);
    }
  }

  private void openSvgDocument(XmlSerializer xmlSerializer, RectF viewBox) throws IOException {
    xmlSerializer.startTag(null, "svg");

    // The size is the bounds rounded down; a width of 232.7 is written as "232.0" because
    // Math.floor returns a double.
    xmlSerializer.attribute(null, "width", String.valueOf(Math.floor(viewBox.width())));
    xmlSerializer.attribute(null, "height", String.valueOf(Math.floor(viewBox.height())));
    xmlSerializer.attribute(null, "xmlns", "http://www.w3.org/2000/svg");
  }

  private void writePath(XmlSerializer xmlSerializer, List<Stroke> signatureData, RectF viewBox)
      throws IllegalArgumentException, IllegalStateException, IOException {
    //we need a path element by stroke
    xmlSerializer.startTag(null, "g");
    xmlSerializer.attribute(null, "stroke-linecap", "round");
    xmlSerializer.attribute(null, "stroke-linejoin", "round");
    xmlSerializer.attribute(null, "fill", "none");
    xmlSerializer.attribute(null, "fill-rule", "evenodd");

    // Each stroke becomes one path in black at width 5, with the group's round caps and joins and
    // no fill.
    for (Stroke stroke : signatureData) {
      String strokeDataSvg = getPathContent(stroke, viewBox);

      xmlSerializer.startTag(null, "path");
      xmlSerializer.attribute(null, "stroke", "#000000");
      xmlSerializer.attribute(null, "stroke-width", String.valueOf(5));
      xmlSerializer.attribute(null, "d", strokeDataSvg);
      xmlSerializer.endTag(null, "path");
    }
    xmlSerializer.endTag(null, "g");
  }

  private void closeSvgDocument(XmlSerializer xmlSerializer) throws IOException {
    xmlSerializer.endTag(null, "svg");

    xmlSerializer.endDocument();
    xmlSerializer.flush();
  }

  private RectF computeBounds(List<Stroke> allStrokeData) {
    RectF viewBox = new RectF();
    float minX = Float.MAX_VALUE;
    float minY = Float.MAX_VALUE;
    float maxX = Float.MIN_VALUE;
    float maxY = Float.MIN_VALUE;

    for (Stroke strokeData : allStrokeData) {
      for (PointF point : strokeData) {
        minX = Math.min(minX, point.x);
        minY = Math.min(minY, point.y);
        maxX = Math.max(maxX, point.x);
        maxY = Math.max(maxY, point.y);
      }
    }
    viewBox.set(minX, minY, maxX, maxY);

    // A negative inset grows the box by 16 on every side. Points spanning x 100 to 300 give left
    // 84, right 316 and width 232.
    viewBox.inset(-16.0F, -16.0F);

    return viewBox;
  }

  private String getPathContent(Stroke stroke, RectF viewBox) {
    StringBuilder sb = new StringBuilder();

    final float originX = viewBox.left - 8; // the stroke size does not count in the bounds
    // Continuing that example, the origin is 76, so x 100 becomes 24 and x 300 becomes 224.
    final float originY = viewBox.top - 8;

    // The path has a single M followed by space-separated "x,y" pairs. SVG treats pairs after the
    // first moveto as lineto, so the points are joined by straight segments.
    sb.append("M");

    for (PointF point : stroke) {
      sb.append(point.x - originX);
      sb.append(",");
      sb.append(point.y - originY);
      sb.append(" ");
    }
    return sb.toString();
  }
}
