/*
 * Tracks upload requests in one static list shared by every FileUploadManager. Adding a request
 * also starts an upload service for it, and callers can look requests up by category and group or
 * drop them.
 */
package com.syvafen.android.manager;

import android.content.Context;

import com.syvafen.android.data.model.UploadRequest;
import com.syvafen.android.service.FileUploadService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FileUploadManager {

    private static final List<UploadRequest> sUploadRequests = Collections.synchronizedList(new ArrayList<UploadRequest>());

    public void add(Context context, UploadRequest request) {
        sUploadRequests.add(request);
        // The request is listed before the service starts, so get can already see it.
        context.startService(FileUploadService.create(context, request));
    }

    public void remove(UploadRequest request) {
        sUploadRequests.remove(request);
    }

    public List<UploadRequest> get(UploadRequest.Category category, long groupId) {
        List<UploadRequest> result = new ArrayList<>();

        // A synchronized list only locks single calls, so iteration must hold the list's own lock
        // to keep add or remove from changing it mid-loop.
        synchronized (sUploadRequests) {
            Iterator<UploadRequest> iterator = sUploadRequests.iterator();
            while (iterator.hasNext()) {
                UploadRequest uploadRequest = iterator.next();

                if (category.equals(uploadRequest.getCategory()) && uploadRequest.getGroupId() == groupId) {
                    result.add(uploadRequest);
                }
            }
        }

        return result;
    }
}
