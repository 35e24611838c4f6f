/*
 * Lets the display widget decode images in formats that the software decoders do not recognize.
 * loadHardwareDecoders first registers the ImageIO reader providers found by ServiceLoader. It
 * then reads a comma-separated system property listing the formats to hand to the hardware path
 * and sets one flag for each. readImage copies the native buffer into an array. It returns null
 * for JPEG, PNG, BMP or GIF data whose flag is unset, leaving that data to other decoders. Any
 * other data goes to the widget. The flags are static and shared, so loadHardwareDecoders must run
 * before readImage for the list to take effect.
 */
package com.fenreren.display.image;

import runtime.memory.NativeBuffer;

import com.fenreren.microbsp.microui.LcdDisplayExtended;

import ej.fp.Image;

import java.util.Iterator;
import java.util.ServiceLoader;

import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;

public class HardwareImageDecoders {

   private static final String DECODERS_LIST_PROPERTY = "frontpanel.display.hardwareImageDecoders.list";
   private static final String LIST_SEPARATOR = ",";

   /**
    * Each flag stays false until its format is listed, and is never cleared.
    */
   private static boolean jpegHandled;
   private static boolean bmpHandled;
   private static boolean pngHandled;
   private static boolean gifHandled;

   private HardwareImageDecoders() {}

   public static void loadHardwareDecoders() {
      registerServiceDecoders();
      try {
         // With the property unset, getProperty returns null and split throws a
         // NullPointerException, which is caught so every flag stays false.
         String[] tokens = System.getProperty(DECODERS_LIST_PROPERTY).split(LIST_SEPARATOR);
         int length = tokens.length;
         while (--length >= 0) {
            // Trimming and lowercasing let an entry such as " JPEG" match; unknown entries are
            // ignored.
            String token = tokens[length].trim().toLowerCase();
            if (token.equals("jpg") || token.equals("jpeg")) {
               jpegHandled = true;
            } else if (token.equals("bmp")) {
               bmpHandled = true;
            } else if (token.equals("png")) {
               pngHandled = true;
            } else if (token.equals("gif")) {
               gifHandled = true;
            }
         }
      } catch (NullPointerException e) {
      }
   }

   public static void registerServiceDecoders() {
      try {
         IIORegistry registry = IIORegistry.getDefaultInstance();
         // Providers are looked up through this class's loader, so readers on that classpath
         // become visible to ImageIO.
         Iterator iterator = ServiceLoader.load(ImageReaderSpi.class, HardwareImageDecoders.class.getClassLoader()).iterator();
         while (iterator.hasNext()) {
            try {
               // Each provider is registered in its own try block, so one that fails to load or
               // register does not stop the others.
               registry.registerServiceProvider(iterator.next());
            } catch (Throwable t) {
            }
         }
      } catch (Throwable t) {
      }
   }

   // Formats not listed as hardware-decoded are left to the software decoders.
   public static Image readImage(NativeBuffer buffer, int length) {
      try {
         // The loop counts length down from the end, so the copy fills the array back to front.
         byte[] bytes = new byte[length];
         int start = buffer.getAddress();
         while (--length >= 0) {
            bytes[length] = buffer.readByte(start + length);
         }
         // A recognized signature whose flag is unset returns null here, so that data stays with
         // the software decoders.
         if (isJpeg(bytes) || isPng(bytes) || isBmp(bytes)
            || isGif(bytes)) {
            return null;
         }
         // Everything else, including listed formats and unknown data, is decoded by the display
         // widget.
         return ((LcdDisplayExtended) LcdDisplayExtended.Instance).displayWidget.decode(bytes);
      } catch (Throwable t) {
         // Any failure, including a failed cast or a decode error, also gives null.
         return null;
      }
   }

   private static boolean isJpeg(byte[] bytes) {
      // The JPEG start-of-image marker 0xFF 0xD8, written as signed bytes.
      if (!jpegHandled && bytes.length > 2 && bytes[0] == -1 && bytes[1] == -40) {
         return true;
      }
      return false;
   }

   private static boolean isPng(byte[] bytes) {
      // The full 8-byte PNG signature; the length test needs at least nine bytes.
      if (!pngHandled && bytes.length > 8 && bytes[0] == -119 && bytes[1] == 80 && bytes[2] == 78
         && bytes[3] == 71 && bytes[4] == 13 && bytes[5] == 10 && bytes[6] == 26 && bytes[7] == 10) {
         return true;
      }
      return false;
   }

   private static boolean isBmp(byte[] bytes) {
      // The ASCII letters "BM" of a BMP file header.
      if (!bmpHandled && bytes.length > 2 && bytes[0] == 66 && bytes[1] == 77) {
         return true;
      }
      return false;
   }

   private static boolean isGif(byte[] bytes) {
      // "GIF8?a": byte 4 is not checked, so both GIF87a and GIF89a match.
      if (!gifHandled && bytes.length > 6 && bytes[0] == 71 && bytes[1] == 73 && bytes[2] == 70
         && bytes[3] == 56 && bytes[5] == 97) {
         return true;
      }
      return false;
   }
}
