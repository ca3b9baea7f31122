/*
 * Runs the DAOs against a local PortalStub. It reads the site and channels, posts two board
 * messages and lists them, then uploads a small file and downloads it back.
 */
package com.solmelio.gansu;

import com.solmelio.gansu.common.net.http.ApiConfig;
import com.solmelio.gansu.dao.model.params.main.ChannelListParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.*;
import com.solmelio.gansu.dao.remote.*;

import java.io.File;
import java.nio.file.Files;

import portal.PortalStub;

/**
 * Makes a few calls against the portal stand-in and prints what came back.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        PortalStub stub = new PortalStub(0);
        ApiConfig apiConfig = new ApiConfig("https://portal.example/", stub.client());
        MainDao mainDao = new MainDao(null, apiConfig);
        BoardDao boardDao = new BoardDao(null, apiConfig);
        System.out.println("site: " + mainDao.getSiteInfo(true).getData());
        System.out.println("channels: " + mainDao.getChannelList(new ChannelListParams()).getList());
        BoradEditParams message = new BoradEditParams();
        // One params object is reused; put overwrites title, so each call sends a single title.
        for (String title : new String[]{"Bus 12 is late", "Street lights"}) {
            message.put("title", title);
            boardDao.addBoard(message);
        }
        System.out.println("board: " + boardDao.getBoardList(new BoradListParams()).getData());
        File image = new File("target/photo.png");
        // The target folder must already exist, or writeString throws.
        Files.writeString(image.toPath(), "PNG image");
        new File("target/copy.png").delete();
        BoradUpLoadParams upload = new BoradUpLoadParams();
        upload.setFile(image);
        String url = (String) boardDao.uploadImage(upload).getData();
        // The data of the upload reply is the file's url, which downloadFile fetches into
        // copy.png.
        System.out.println(url + " downloaded again: " + mainDao.downloadFile("target/copy.png", url, null));
        stub.stop();
    }
}
