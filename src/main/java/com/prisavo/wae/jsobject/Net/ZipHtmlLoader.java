/*
 * Shows a page packed in a zip archive: load splits a URL at ".wak" into the archive URL and the
 * page path inside it, shows an already extracted copy, then starts a timer that downloads the
 * archive, extracts it with readByZipFile and shows the extracted page. Each URL gets its own
 * folder under the app files directory, named by the MD5 hex of the full URL and held in
 * decompressDir, which readByZipFile and getDir read, so load must run before them. Download,
 * extraction and failure are announced as broadcasts.
 */
package com.prisavo.wae.jsobject.Net;

import android.content.Intent;
import android.os.Environment;

import com.prisavo.wae.WaeSingletonJsObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipHtmlLoader extends WaeSingletonJsObject {

    /**
     * Set by each load call; readByZipFile and getDir use whatever the latest load stored.
     */
    File decompressDir;
    String zipFileName;
    /**
     * Timer of the most recent load, kept so the next load can cancel it.
     */
    Timer download_timer;
    
    @Override
    protected void init() {
    }
    
    /**
     * urlstr must contain ".wak". For "x/app.wak/index.html" the archive URL is "x/app.wak", the
     * page path "/index.html" and the archive file name "app.wak".
     */
    public boolean load(String urlstr){
        boolean isidling = false;
        String md5Name = md5(urlstr);
        int index_wak = urlstr.lastIndexOf(".wak");
        final String htmlpath =   urlstr.substring(index_wak + 4); // page path inside the archive
        final String zip_url = urlstr.substring(0, index_wak + 4); // archive url
        decompressDir = new File(view.activity.getFilesDir(),"/tvata/ziphtml/"+md5Name);
        zipFileName=urlstr.substring(((String)urlstr.subSequence(0, index_wak)).lastIndexOf("/")+1 ,index_wak+4);

        final File zip_file = new File(decompressDir.getAbsolutePath(), zipFileName);

        final File index_file = new File(decompressDir.getAbsolutePath(), htmlpath);
        // A cached archive whose page is already extracted is shown at once, before any network
        // check; loadUrl is posted to the UI thread because the WebView must be used there.
        if(zip_file.exists() && index_file.exists()){
            view.activity.runOnUiThread(new java.lang.Runnable() { 
                @Override
                public void run() {
                    view.loadUrl("file://"+ index_file.getAbsolutePath());  
                }
            });
        }
            // the timer of an earlier load stops first
            if (download_timer != null) {
                download_timer.cancel();
            }
            // check for a new archive every 5 minutes
            final Timer timer = download_timer = new Timer();
            // The first run is immediate (delay 0), then one every 5 minutes until a run cancels
            // the timer; runs happen on the timer's own thread.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                        HttpURLConnection conn = null;
                        FileOutputStream fos = null;
                        try{
                            URL url = new URL(zip_url);
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setConnectTimeout(5 * 1000);
                            conn.setRequestMethod("GET");
                            // A reply other than 200 does nothing, so the next run tries again
                            // after 5 minutes.
                            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                                // A local archive whose byte length equals the server's
                                // Content-Length, with the page present, counts as current and the
                                // timer stops with no download. Without a length header
                                // getContentLength returns -1, which never matches.
                                if(zip_file.exists() && zip_file.length() == conn.getContentLength() && index_file.exists()){
                                    timer.cancel();
                                    return;
                                }
                                // 创建 file
                                if(!decompressDir.exists()){
                                    decompressDir.mkdirs();
                                }
                                if(!zip_file.exists()){
                                    zip_file.createNewFile();
                                }
                                // Opening the stream truncates an older archive before the new
                                // bytes are written.
                                fos = new FileOutputStream(zip_file);
                                InputStream is = conn.getInputStream();
                                byte[] data = new byte[2048];
                                int data_length = 0;
                                while(true){
                                    data_length = is.read(data);
                                    // read returns -1 at end of stream; only then is the download
                                    // complete and extraction begins.
                                    if(data_length != -1){
                                        fos.write(data, 0, data_length);
                                        fos.flush();
                                    }else{
                                        // 下载成功后操作
                                        view.activity.sendBroadcast(new Intent("com.prisavo.action.ziphtml.download.success"));
                                        System.out.println("zip file downloaded!");
                                        readByZipFile(zip_file.getAbsolutePath());
                                        view.activity.sendBroadcast(new Intent("com.prisavo.action.ziphtml.decompress.success"));
                                        System.out.println("zip file decompressed!");
                                      view.activity.runOnUiThread(new java.lang.Runnable() { 
                                            @Override
                                            public void run() {
                                                view.loadUrl("file://"+ index_file.getAbsolutePath());  
                                            }
                                        });
                                      timer.cancel();
                                        break;
                                    }
                                }
                            }
                        }catch (MalformedURLException e) {
                            // Each failure sends the same error broadcast and leaves the timer
                            // running, so the next run retries.
                            view.activity.sendBroadcast(new Intent("com.prisavo.action.ziphtml.error"));
                            e.printStackTrace();
                        }catch (ProtocolException e) {
                            view.activity.sendBroadcast(new Intent("com.prisavo.action.ziphtml.error"));
                            e.printStackTrace();
                        }catch (IOException e) {
                            view.activity.sendBroadcast(new Intent("com.prisavo.action.ziphtml.error"));
                            e.printStackTrace();
                        }finally{
                            // Connection and output file are released on every path, including the
                            // early return for a current archive.
                            if(conn != null){
                                conn.disconnect();
                            }
                            if(fos != null){
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                }
            }, 0,1000*60*5);
        // isidling is not changed anywhere, so load returns false.
        return isidling;
    }
    
    /**
     * Extracts every entry of archive into decompressDir under its relative path. Entries are
     * listed with ZipInputStream while their bytes are read from the ZipFile by entry.
     */
    public void readByZipFile(String archive) throws IOException,
    FileNotFoundException, ZipException
{

    File zip_file = new File(archive);
    ZipFile zf = new ZipFile(archive);
    ZipInputStream zin = new ZipInputStream(new FileInputStream(zip_file));
    ZipEntry ze = null;

    while ((ze = zin.getNextEntry()) != null)
    {
        String entryName = ze.getName();
        // Canonical paths resolve ".." before the prefix test below; the added separator stops a
        // sibling folder whose name only begins with the same text from passing.
        String path = decompressDir.getAbsolutePath()+ "/" + entryName;
        // skip entries that would be written outside the target directory
        if (!new File(path).getCanonicalPath().startsWith(decompressDir.getCanonicalPath() + File.separator))
        {
            continue;
        }
        if (ze.isDirectory())
        {
            System.out.println("正在创建解压目录 - " + entryName);
            File decompressDirFile = new File(path);
            if (!decompressDirFile.exists())
                 decompressDirFile.mkdirs();
        }
        else
        {
            System.out.println("正在创建解压文件 - " + entryName);
            // Parent folders are created here too, so a file extracts even when its directory
            // entry is absent or comes later.
            String fileDir = path.substring(0, path.lastIndexOf("/"));
            File decompressDirFile = new File(fileDir);
            if (!decompressDirFile.exists())
             decompressDirFile.mkdirs();
            File f = new File(path);
            if (!f.exists())
               f.createNewFile();
            // FileOutputStream overwrites an existing file, so files from an older archive are
            // replaced rather than appended to.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
            BufferedInputStream bi = new BufferedInputStream(zf.getInputStream(ze));
            byte[] readContent = new byte[1024];
            int readCount = bi.read(readContent);
            while (readCount != -1)
            {
                bos.write(readContent, 0, readCount);
                readCount = bi.read(readContent);
            }
            bos.close();
        }
    }
    zin.close();
    zf.close();
}
    
    /**
     * Meaningful only after load has set decompressDir.
     */
    public String getDir()
    {
        return decompressDir.getAbsolutePath();
    }

    /*
     * Digester for byte[] to Hex
     */
    public static String toHexString(byte[] b) {
        // Each byte becomes two uppercase hex digits, high nibble first: byte -1 (0xFF) gives
        // "FF".
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /*
     * In :(String)url Out:(String)md5 digest
     */
    public String md5(String string) {
        // Hashes the string's bytes in the platform default charset. If MD5 is unavailable the
        // result is an empty string, so load would use the ziphtml folder itself.
        byte[] hash;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            hash = md.digest();
            return toHexString(hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            string = "";
        }
        return string;
    }
    
    /**
     * Appends msg to a text file at the root of external storage, doing nothing unless storage is
     * mounted; the file is reopened in append mode and closed for each message.
     */
    private void log2file(String msg) {
        // 得到外存储设备的状态
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath(), "zipHtmllog2file.txt");
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file, true);
                fos.write(msg.toString().getBytes());
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}
