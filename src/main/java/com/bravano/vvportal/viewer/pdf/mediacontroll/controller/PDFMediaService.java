// Stands in for the missing reader UI: the service that plays a PDF book's page media.
package com.bravano.vvportal.viewer.pdf.mediacontroll.controller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PDFMediaService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
