/*
 * Classifies a file by its extension into a FileType and turns that type into a tinted icon:
 * getFileType normalizes and matches the extension, iconResource and colorResource each map a type
 * to a resource, and createTypeIcon combines the two. Unmatched input of any kind ends as UNKNOWN,
 * which maps to the generic file icon and color.
 */
package com.obvivik.deskdock.helpers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.obvivik.deskdock.free.R;

import java.util.Locale;

public class FileTypes {

    /**
     * FOLDER is not matched from a real extension but from the literal word folder passed in place
     * of one.
     */
    public enum FileType {
        FOLDER, DOCUMENT, MUSIC, PICTURE, MOVIE, WORD, EXCEL, POWERPOINT, PDF, UNKNOWN
    }

    /**
     * Accepts the extension with or without a leading dot and in any case, e.g. ".JPG" becomes
     * "jpg" and returns PICTURE; the whole remaining text is compared, so "tar.gz" returns
     * UNKNOWN.
     */
    public static FileType getFileType(String extension) {

        // Null and empty input return UNKNOWN before any string call, so no NullPointerException.
        if (extension == null || extension.length() == 0)
            return FileType.UNKNOWN;

        // Only one dot is stripped; "." becomes "" here and then falls through every branch to
        // UNKNOWN.
        if (extension.startsWith("."))
            extension = extension.substring(1);

        // The root locale keeps "I" an "i" whatever the device's language.
        extension = extension.toLowerCase(Locale.ROOT);

        // Branch order does not matter because every extension appears in one list only.
        if (extension.equals("folder")) {
            return FileType.FOLDER;
        }
        else if (extension.equals("odt")
                || extension.equals("pages")
                || extension.equals("rtf")
                || extension.equals("txt")
                ) {
            return FileType.DOCUMENT;
        }
        else if (extension.equals("doc")
                || extension.equals("docx")
                ) {
            return FileType.WORD;
        }
        else if (extension.equals("xls")
                || extension.equals("xlsx")
                ) {
            return FileType.EXCEL;
        }
        else if (extension.equals("ppt")
                || extension.equals("pps")
                || extension.equals("pptx")
                ) {
            return FileType.POWERPOINT;
        }
        else if (extension.equals("3g2")
                || extension.equals("3gp")
                || extension.equals("asf")
                || extension.equals("asx")
                || extension.equals("avi")
                || extension.equals("flv")
                || extension.equals("m4v")
                || extension.equals("mov")
                || extension.equals("mp4")
                || extension.equals("mpg")
                || extension.equals("rm")
                || extension.equals("srt")
                || extension.equals("swf")
                || extension.equals("vob")
                || extension.equals("wmv")
                ) {
            // Subtitle (srt) and Flash (swf) files also count as movies here.
            return FileType.MOVIE;
        }
        else if (extension.equals("aif")
                || extension.equals("iff")
                || extension.equals("m3u")
                || extension.equals("m4a")
                || extension.equals("mid")
                || extension.equals("mp3")
                || extension.equals("mpa")
                || extension.equals("ra")
                || extension.equals("wav")
                || extension.equals("wma")
                ) {
            return FileType.MUSIC;
        }
        else if (extension.equals("bmp")
                || extension.equals("dds")
                || extension.equals("gif")
                || extension.equals("jpg")
                || extension.equals("png")
                || extension.equals("psd")
                || extension.equals("pspimage")
                || extension.equals("tga")
                || extension.equals("thm")
                || extension.equals("tif")
                || extension.equals("tiff")
                || extension.equals("yuv")
                || extension.equals("ai")
                || extension.equals("eps")
                || extension.equals("ps")
                || extension.equals("svg")
                ) {
            // Vector and print formats such as ai, eps, ps and svg are grouped with pictures.
            return FileType.PICTURE;
        }
        else if (extension.equals("pdf")) {
            return FileType.PDF;
        }
        else {
            return FileType.UNKNOWN;
        }
    }

    public static Drawable createTypeIcon(Context context, FileType fileType) {
        // Loads the drawable from iconResource and tints it with the color from colorResource for
        // the same type.
        Drawable icon = context.getResources().getDrawable(iconResource(fileType));
        int color = context.getResources().getColor(colorResource(fileType));
        // SRC_IN keeps the icon's shape and alpha but replaces its colors with the single type
        // color.
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return icon;
    }

    private static int colorResource(FileType fileType) {
        // Lists the same types as iconResource; UNKNOWN and any type without a case fall to the
        // generic file color.
        switch (fileType) {
            case FOLDER: return R.color.file_color_folder;
            case DOCUMENT: return R.color.file_color_document;
            case WORD: return R.color.file_color_word;
            case EXCEL: return R.color.file_color_excel;
            case POWERPOINT: return R.color.file_color_powerpoint;
            case MOVIE: return R.color.file_color_movie;
            case MUSIC: return R.color.file_color_music;
            case PICTURE: return R.color.file_color_picture;
            case PDF: return R.color.file_color_pdf;
            case UNKNOWN:
            default: return R.color.file_color_file;
        }
    }

    public static int iconResource(FileType fileType) {
        // Public so callers can get the bare resource id without tinting; untinted, it shows the
        // drawable's own colors.
        switch (fileType) {
            case FOLDER: return R.drawable.folder;
            case DOCUMENT: return R.drawable.file_document;
            case WORD: return R.drawable.file_word;
            case EXCEL: return R.drawable.file_excel;
            case POWERPOINT: return R.drawable.file_powerpoint;
            case MOVIE: return R.drawable.file_movie;
            case MUSIC: return R.drawable.file_music;
            case PICTURE: return R.drawable.file_picture;
            case PDF: return R.drawable.file_pdf;
            case UNKNOWN:
            default: return R.drawable.file;
        }
    }
}
