/*
 * Static helpers for the local file system that create files and folders on demand, test and
 * delete them, move them, and copy asset or stream contents to disk. The methods lean on one
 * another: copyFile and rename create missing parent folders through createDirectoryAlways, rename
 * judges its own result with exists, and deleteFile recurses into itself. exists treats a
 * zero-length file as missing and deletes it, so every caller of it, rename included, gets that
 * side effect. The only shared state is lineSeparator, which LogUtils also uses when it builds
 * entries.
 */
package com.syvara.vsdaemon.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件辅助工具
 */
public class FileUtils {

    public static String lineSeparator;

    static {
        lineSeparator = System.getProperty("line.separator", "\n");
    }

    public static File createFileAlways(String path) throws FileNotFoundException {
        return createFileAlways(new File(path));
    }

    /**
     * An existing path is returned untouched, even if it is a folder. For a missing one the parent
     * folders are made first, because createNewFile fails without them. Any exception on the way
     * is rethrown as FileNotFoundException.
     */
    public static File createFileAlways(File file) throws FileNotFoundException {
        if (!file.exists()) {
            try {
                //创建文件的父文件夹
                createDirectoryAlways(file.getParentFile());

                //创建文件
                file.createNewFile();
            } catch (Exception e) {
                throw new FileNotFoundException("创建/查找文件错误：" + file.toString());
            }
        }
        return file;
    }

    public static File createDirectoryAlways(String path) throws FileNotFoundException {
        return createDirectoryAlways(new File(path));
    }

    /**
     * mkdirs builds every missing ancestor in one call, but its boolean result is not checked, so
     * only a thrown exception is reported.
     */
    public static File createDirectoryAlways(File file) throws FileNotFoundException {
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                throw new FileNotFoundException("创建/查找文件夹错误：" + file.toString());
            }
        }
        return file;
    }

    /**
     * 检查文件是否存在且可读写
     */
    public static boolean checkFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        return checkFile(new File(path));
    }

    /**
     * 检查文件是否存在且可读写
     */
    public static boolean checkFile(File file) {
        return file.exists() && file.canRead() && file.canWrite();
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && exists(new File(path));
    }

    /**
     * A file of length 0 returns false and is gone afterwards, while a file of one byte or more
     * returns true.
     */
    public static boolean exists(File file) {
        if (file.exists()
                //防止Copy中断变成空文件！
                && file.length() != 0)
            return true;
        else {//空文件要删除
            file.delete();
            return false;
        }
    }

    /**
     * The asset stream is closed in finally, even when copyFile throws or returns early without
     * reading.
     */
    public static void copyAssetsFile(AssetManager assetManager, String fileName, String destFilePath, boolean overwrite) throws IOException {
        InputStream in = assetManager.open(fileName);
        try {
            copyFile(in, destFilePath, overwrite);
        } finally {
            in.close();
        }
    }

    /**
     * With overwrite false an existing destination is left as is and nothing is read from the
     * stream. With overwrite true it is deleted and rewritten. Parent folders are created only
     * when the destination did not exist.
     */
    private static void copyFile(InputStream in, String destFilePath, boolean overwrite) throws IOException {
        File destFile = new File(destFilePath);
        if (destFile.exists()) {
            if (overwrite) {
                destFile.delete();
            } else {
                return;
            }
        } else {
            createDirectoryAlways(destFile.getParentFile());
        }

        FileOutputStream out = new FileOutputStream(destFile);
        try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();//Clears internal buffer
            // sync forces the written bytes to the storage device before close, so a completed
            // call leaves the whole file on disk.
            out.getFD().sync();//Non-return value means success
        } finally {
            out.close();
        }
    }

    /**
     * Returns null for a missing file or on IOException. Otherwise the whole file is held in
     * memory and decoded with the platform default charset by ByteArrayOutputStream.toString().
     */
    public static String readString(String path) {
        File file = new File(path);
        if (!file.exists()) return null;
        String str = null;
        try {
            FileInputStream fiStream = new FileInputStream(file);                    //获得输入流
            ByteArrayOutputStream baoStream = new ByteArrayOutputStream();    //创建输出流
            //开辟一个1024字节的缓冲区
            byte[] inBuff = new byte[1024];
            int length = 0;
            while ((length = fiStream.read(inBuff)) > 0) {
                baoStream.write(inBuff, 0, length);
            }
            str = baoStream.toString();
            fiStream.close();
            baoStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static void deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return;
        deleteFile(new File(filePath), true);
    }

    public static void deleteFile(File file) {
        deleteFile(file, true);
    }

    /**
     * Folders are emptied depth first and every child is removed; delMyself decides only whether
     * the top-level entry itself goes. A null or missing file does nothing, and a null listFiles
     * result skips the children.
     */
    public static void deleteFile(File file, boolean delMyself) {
        if (file == null || !file.exists()) return;

        if (file.isDirectory()) {//文件夹
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f, true);
                }
            }
        }

        if (delMyself) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For a folder only its direct regular files are deleted and subfolders are left alone; the
     * result is false if any delete fails. A plain file is deleted itself. An empty or missing
     * path returns false.
     */
    public static boolean clearFile(String path) {
        if (TextUtils.isEmpty(path)) return false;

        File file = new File(path);
        if (!file.exists()) return false;
        boolean result = true;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        //不处理文件夹
                    } else {
                        if (!f.delete())
                            result = false;
                    }
                }
            }
        } else
            result = file.delete();
        return result;
    }

    /**
     * 更改文件夹的名字,或者进行文件的移动
     */
    public static boolean rename(File oldFile, File desFile, boolean overwrite) {
        try {
            // Because exists deletes empty files, an empty source is removed and reported as
            // false.
            if (!exists(oldFile)) {
                return false;
            }

            if (TextUtils.equals(oldFile.getAbsolutePath(), desFile.getAbsolutePath())) {
                return true;
            }

            if (desFile.exists()) {
                if (overwrite) {
                    // A destination folder is removed recursively before the move.
                    deleteFile(desFile);
                } else {
                    return false;
                }
            }
            createDirectoryAlways(desFile.getParentFile());

            // The renameTo result is ignored. Success is judged afterwards by whether the
            // destination exists and is non-empty, and any exception gives false.
            oldFile.renameTo(desFile);

        } catch (Exception e) {
            return false;
        }
        return exists(desFile.getPath());
    }


    /**
     * 拷贝输入的流到输出流
     */
    public static void copyStream(FileInputStream fisIn, FileOutputStream fosOut) {
        // Copies until read returns 0 or -1. Neither stream is closed here, so the caller owns
        // both. An IOException is printed and ends the copy early without being reported to the
        // caller.
        int LIMIT = 1024;
        byte[] buff = new byte[LIMIT];
        int len = 0;
        try {
            //fisIn为输入流，fosOut为输出流
            while ((len = fisIn.read(buff)) > 0) {
                fosOut.write(buff, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();

        }

    }
}
