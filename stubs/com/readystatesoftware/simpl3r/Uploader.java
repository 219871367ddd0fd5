package com.readystatesoftware.simpl3r;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;

/**
 * Stand-in for the simpl3r Uploader: one plain PUT of the file through the given AmazonS3Client,
 * returning the object's URL. When the system property "s3.endpoint" is set (e.g.
 * http://127.0.0.1:9000), the client is pointed there with path-style access before the PUT.
 */
public class Uploader {
    private final AmazonS3Client s3Client;
    private final String bucket;
    private final String key;
    private final File file;
    private UploadProgressListener progressListener;

    public Uploader(Context context, AmazonS3Client s3Client, String bucket, String key, File file) {
        this.s3Client = s3Client;
        this.bucket = bucket;
        this.key = key;
        this.file = file;
    }

    public void setProgressListener(UploadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /** Blocks until the file is stored; fails with the client's exception. */
    public String start() {
        String endpoint = System.getProperty("s3.endpoint");
        if (endpoint != null && !endpoint.isEmpty()) {
            s3Client.setEndpoint(endpoint);
            s3Client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
        }
        final long total = file.length();
        PutObjectRequest request = new PutObjectRequest(bucket, key, file);
        request.setProgressListener(new ProgressListener() {
            private long uploaded;

            @Override
            public void progressChanged(ProgressEvent event) {
                uploaded += event.getBytesTransferred();
                if (progressListener != null) {
                    progressListener.progressChanged(event, uploaded, total == 0 ? 100 : (int) (uploaded * 100 / total));
                }
            }
        });
        s3Client.putObject(request);
        return s3Client.getResourceUrl(bucket, key);
    }

    public interface UploadProgressListener {
        void progressChanged(ProgressEvent progressEvent, long bytesUploaded, int percentUploaded);
    }
}
