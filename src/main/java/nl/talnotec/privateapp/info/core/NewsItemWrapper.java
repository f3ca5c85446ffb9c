/*
 * Wraps one news post from Firebase Realtime Database and reads it once, in the constructor, into
 * plain fields that the getters return unchanged. From the "content" children it keeps the first
 * text entry and the first image entry that has a usable URL. It also takes the subject, and a
 * date from "createdAt", using "updatedAt" only when "createdAt" is absent.
 */
package nl.talnotec.privateapp.info.core;

import com.google.firebase.database.DataSnapshot;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsItemWrapper {
    protected boolean hasText = false;
    protected boolean hasImage = false;

    protected String text;
    protected String imageUrl;
    protected String subject;

    protected Date date;

    DataSnapshot dataSnapshot;

    public NewsItemWrapper(DataSnapshot post) {
        this.dataSnapshot = post;
        if (post.hasChild("content")) {
            for (DataSnapshot postContent : dataSnapshot.child("content").getChildren()) {
                // Once hasText is set, later text entries are skipped, so only the first "text"
                // item counts; an entry without "type" matches neither branch.
                if (hasText == false && postContent.hasChild("type") && postContent.child("type").getValue(String.class).equals("text")) {
                    hasText = true;
                    // A text entry without a "value" child yields null here, so getText can return
                    // null even though hasText returns true.
                    text = postContent.child("value").getValue(String.class);
                }
                if (hasImage == false && postContent.hasChild("type") && postContent.child("type").getValue(String.class).equals("image")) {
                    hasImage = true;
                    imageUrl = postContent.child("image-url").getValue(String.class);
                    // A missing URL or one containing ".." is dropped and hasImage is reset, so a
                    // later image entry can still be taken.
                    if (imageUrl == null || imageUrl.contains("..")) {
                        imageUrl = null;
                        hasImage = false;
                    }
                }
            }
        }

        if (post.hasChild("subject")) {
            // Without a "subject" child, subject stays null.
            subject = dataSnapshot.child("subject").getValue(String.class);
        }

        // If "createdAt" exists but fails to parse, "updatedAt" is not tried and date stays null,
        // as it does when neither key exists.
        if (post.hasChild("createdAt")) {
            try {
                // The pattern needs exactly three fraction digits and a zone, Z for UTC. Any other
                // form throws ParseException and date stays null.
                date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").parse(dataSnapshot.child("createdAt").getValue(String.class));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (post.hasChild("updatedAt")) {
            try {
                date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").parse(dataSnapshot.child("updatedAt").getValue(String.class));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasText() {
        return hasText;
    }

    public boolean hasImage() {
        return hasImage;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubject() {
        return subject;
    }

    public Date getDate() {
        return date;
    }
}
