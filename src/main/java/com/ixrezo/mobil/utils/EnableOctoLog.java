/*
 * Rewrites an existing setup XML file under the app's private files directory with a fixed
 * configuration that turns on file logging. It then gives the owner read, write and execute rights
 * on each entry in that directory. Nothing is created when the file is missing. Every exception is
 * printed and swallowed, so the caller gets no sign of failure.
 */
package com.ixrezo.mobil.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class EnableOctoLog {

    public static void writeOctoDebugFile(Context context){
        // Fixed XML content: a local web server address, file logging turned on, and two web
        // server mappings from disk paths to URL paths.
        String fcontent = "<config LocalWebServerIpp=\"127.0.0.1:65535\" logNORMAL=\"file=true\"> <webserver><file content-type=\"text/plain\" diskpath=\"wwwroot/player.html\" urlpath=\"player.html\"/><file content-type=\"application/x-shockwave-flash\" diskpath=\"wwwroot/androidplayer.swf\" urlpath=\"androidplayer.swf\"/></webserver></config>";
                    try {
                        // The path is built from the app's package name under the fixed app data
                        // root, rather than taken from context.getFilesDir.
                        String fpath = "/data/data/"+ context.getPackageName() +"/files/octoshape/setup.xml";
                        File file = new File(fpath);
                        if (file.exists()){
                        // overwrite the existing setup file
                        FileWriter fw = new FileWriter(file.getAbsoluteFile());
                        BufferedWriter bw = new BufferedWriter(fw);
                        bw.write(fcontent);
                        bw.close();
                            System.out.println("writeOctoDebugFile line 189");
                            String setupPath = "/data/data/"+ context.getPackageName() +"/files/octoshape/setup.xml";
                            File dir = new File(setupPath);
                            dir.mkdirs();
                            String[] paths= new File("/data/data/"+ context.getPackageName() +"/files/octoshape").list();
                            System.out.println("writeOctoDebugFile line 206");

                            for (String path: paths){
                                File changepermission = new File("/data/data/"+ context.getPackageName() +"/files/octoshape/"+ path);
                                System.out.println("File list : "+ changepermission);
                                // The owner-only flag is passed as true, so rights are granted to
                                // the app's own user only; the three results are printed joined
                                // together, for example truetruetrue.
                                boolean changed1 = changepermission.setExecutable(true, true);
                                boolean changed2 = changepermission.setReadable(true, true);
                                boolean changed3 = changepermission.setWritable(true, true);
                                System.out.println("setWritable() "+ path +"succeeded?: " + changed1 + changed2 + changed3);
                                // These checks read the rights of the setup path held in dir, not
                                // of the entry that was just changed.
                                boolean check1 = dir.canWrite();
                                boolean check2 = dir.canRead();
                                boolean check3 = dir.canExecute();
                                System.out.println("setWritable() "+ path +": " + check1 + check2 + check3);
                            }
                            Log.i("Suceess","Sucess");
                        }
                    } catch (IOException e) {e.printStackTrace();}
                    catch (Exception e) {
                        e.printStackTrace();
                    }

    }
}
