/*
 * Stand-in for the PdfDocument of com.shockwave.pdfium (pdfium-android): that package's native
 * code is built for Android devices and can't load on this JVM. This one holds a PDFBox document.
 */
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument
{
    final PDDocument document;

    PdfDocument(PDDocument document)
    {
        this.document = document;
    }
}
