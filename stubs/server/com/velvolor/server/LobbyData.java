/*
 * Stand-in: part of the stand-in game server (not the game's server): the lobby's pictures.
 */
package com.velvolor.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The lobby side of the stand-in server: the pictures that side banners and dialog backgrounds
 * name by URL, served at /image.png?w=&lt;width&gt;&amp;h=&lt;height&gt; as a plain PNG of that size
 * (a dark frame round a lighter face).
 */
final class LobbyData {

    private LobbyData() {
    }

    static byte[] image(int width, int height) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3A2A5C));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x8E6FD1));
        g.fillRect(4, 4, width - 8, height - 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
