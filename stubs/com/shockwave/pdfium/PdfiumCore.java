/*
 * Stand-in for the PdfiumCore of com.shockwave.pdfium (pdfium-android): that package's native
 * code is built for Android devices and can't load on this JVM. Only the members that
 * HPRTPrinterHelper.PrintPDF calls; the work is handed on to Apache PDFBox.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

public class PdfiumCore
{
    /**
     * The Context is not used, whereas pdfium's PdfiumCore reads the screen density from it.
     */
    public PdfiumCore(Context context)
    {
    }

    // takes the descriptor over and closes it, as pdfium does
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException
    {
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd))
        {
            return new PdfDocument(Loader.loadPDF(in.readAllBytes()));
        }
    }

    public int getPageCount(PdfDocument doc)
    {
        return doc.document.getNumberOfPages();
    }

    public long openPage(PdfDocument doc, int pageIndex)
    {
        doc.document.getPage(pageIndex);
        // Returns the page index itself, where pdfium returns a pointer to the native page it
        // opened; no page is held open here.
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int index)
    {
        return (int) doc.document.getPage(index).getCropBox().getWidth();
    }

    public int getPageHeightPoint(PdfDocument doc, int index)
    {
        return (int) doc.document.getPage(index).getCropBox().getHeight();
    }

    // draws the page, on white, into drawSizeX x drawSizeY pixels of the bitmap at startX, startY
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY)
    {
        PDRectangle box = doc.document.getPage(pageIndex).getCropBox();
        BufferedImage image = new BufferedImage(drawSizeX, drawSizeY, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        // PDFBox clears the page with the background colour before it draws
        graphics.setBackground(Color.WHITE);
        try
        {
            new PDFRenderer(doc.document).renderPageToGraphics(pageIndex, graphics,
                    drawSizeX / box.getWidth(), drawSizeY / box.getHeight());
        } catch (IOException e)
        {
            throw new IllegalStateException("page " + pageIndex + " can't be rendered", e);
        } finally
        {
            graphics.dispose();
        }
        int left = Math.max(0, startX);
        int top = Math.max(0, startY);
        int width = Math.min(bitmap.getWidth(), startX + drawSizeX) - left;
        int height = Math.min(bitmap.getHeight(), startY + drawSizeY) - top;
        if (width > 0 && height > 0)
        {
            int[] pixels = image.getRGB(left - startX, top - startY, width, height, null, 0, width);
            bitmap.setPixels(pixels, 0, width, left, top, width, height);
        }
    }

    public void closeDocument(PdfDocument doc)
    {
        try
        {
            doc.document.close();
        } catch (IOException e)
        {
            // nothing left to release
        }
    }
}
