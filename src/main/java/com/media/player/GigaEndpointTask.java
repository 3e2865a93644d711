/*
 * Asks a remote service for the stream endpoint of item.videoId with one GET carrying the id, its
 * AES-encrypted hex form, the package name and the value of Strings.zeroString(). A non-blank
 * response is returned as is; otherwise the strings "1" (blank response), "3" (HTTP failure after
 * retries) or "2" (any other error) are returned, which EndpointTask reports through onFailure
 * since none parses as a URL.
 */
package com.media.player;

import android.content.Context;

import org.jsoup.helper.StringUtil;

public class GigaEndpointTask extends EndpointTask {
    public GigaEndpointTask(StreamInfo item, Context context, boolean forceRefresh, EndpointListener listener) {
        super(item, context, forceRefresh, listener);
    }

    @Override
    protected String resolve() {
        try {
            AesCipher aes = new AesCipher();

            String videoId = item.videoId;
            byte[] encryptedRaw = aes.encrypt(videoId);
            String encrypted = AesCipher.bytesToHex(encryptedRaw);

            String response = HttpClient.get(Strings.resolve(context, R.string.HalfPrincipalAloneDutchs)
                    + videoId
                    + Strings.resolve(context, R.string.FigureRegularlyHereMedieval)
                    + encrypted
                    + Strings.resolve(context, R.string.ControlEthnicPrincipalVast) + context.getPackageName()
                    + Strings.resolve(context, R.string.InvolvedUsedTempleAccessory) + Strings.zeroString());

            if (response != null && !StringUtil.isBlank(response)) {
                return response;
            }

            return "1";
        } catch (HttpClient.HttpException e) {
            e.printStackTrace();
            return "3";
        } catch (Exception e) {
            e.printStackTrace();
            return "2";
        }
    }

    @Override
    public int getTimeout() {
        return 10;
    }

    @Override
    protected int getSourceId() {
        return 0;
    }

    @Override
    protected String getProviderName() {
        return "Giga";
    }
}
