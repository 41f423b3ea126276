package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.MediaStreamDevice;
import com.teamdev.jxbrowser.chromium.MediaStreamType;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * MediaStreamDevice list parsing helper class.
 */
public class MediaStreamDeviceParser {

    /**
     * Chromium unsigned int Media Stream Device Type to MediaStreamType enum constant.
     *
     * @param chromiumType Chromium identifier for Media Stream Device type.
     * @return corresponding MediaStreamType
     */
    public static MediaStreamType toMediaStreamType(int chromiumType) {
        // chromiumType is used as an ordinal, so this enum's constant order must match the native
        // numbering. An out-of-range value throws ArrayIndexOutOfBoundsException.
        final ChromiumMediaStreamType type = ChromiumMediaStreamType.values()[chromiumType];
        // Only device audio and video capture are mapped; every other type, including tab and
        // desktop capture, is rejected.
        if (type == ChromiumMediaStreamType.MEDIA_DEVICE_AUDIO_CAPTURE) {
            return MediaStreamType.AUDIO_CAPTURE;
        } else if (type == ChromiumMediaStreamType.MEDIA_DEVICE_VIDEO_CAPTURE) {
            return MediaStreamType.VIDEO_CAPTURE;
        } else {
            throw new IllegalArgumentException("Unsupported Chromium Media Type: " + type);
        }
    }

    /**
     * Parses the specified descriptor string.
     * <p/>
     * The specified string is in the following format:
     * <streamType>|<name>|<id>[[|<streamType>|<name>|<id>]]...
     * Java equivalent for this format:
     * String.format("%d|%s|%s[[|%d|%s|%s]]...,
     * <code>
     * streamType
     * name,
     * id,
     * streamType2,
     * name2,
     * id3]]...<p/>
     * </code>
     * For each MediaStreamDevice the string contains 3 parameters,
     * i.e. [0,1,2] indexes is for the first MediaStreamDevice etc.
     * The parameters order:
     * <ul>
     * <li>MediaStreamType enumeration value.</li>
     * <li>MediaStreamDevice.getName() value.</li>
     * <li>MediaStreamDevice.getId() value.</li>
     * </ul>
     * <p/>
     * An id given as string "unknown" is read as an empty id.
     * This parser doesn't support names with | char in name or id.
     *
     * @param deviceListDescriptor device list descriptor string
     * @return {@link MediaStreamDevice} list.
     * @see MediaStreamDevice
     */
    public static List<MediaStreamDevice> parse(String deviceListDescriptor) {
        List<MediaStreamDevice> deviceList = new ArrayList<MediaStreamDevice>();

        if (deviceListDescriptor != null) {
            final String divider = "|";

            // StringTokenizer collapses consecutive dividers, so an empty name or id shifts every
            // later field and corrupts the rest of the parse.
            StringTokenizer tokenizer = new StringTokenizer(deviceListDescriptor, divider);
            while (tokenizer.hasMoreTokens()) {
                // Read device type.
                int streamType = Integer.valueOf(tokenizer.nextToken());

                MediaStreamType mediaStreamType = toMediaStreamType(streamType);

                // Read name.
                String name = tokenizer.nextToken();
                // Read id.
                String id = tokenizer.nextToken();
                if ("unknown".equals(id)) {
                    id = "";
                }
                MediaStreamDevice device = new MediaStreamDevice(name, id, mediaStreamType);
                deviceList.add(device);
            }
        }
        return deviceList;
    }

    /**
     * Defines acceptable media stream or device types.
     */
    enum ChromiumMediaStreamType {
        // No stream is being requested, or a request has been made for one but not
        // initiated yet.
        MEDIA_NO_SERVICE,

        // Open a hardware audio input device. If used as a request, opens any
        // compatible device.
        MEDIA_DEVICE_AUDIO_CAPTURE,

        // Open a hardware video input device. If used as a request, opens any
        // compatible device.
        MEDIA_DEVICE_VIDEO_CAPTURE,

        // Capture audio from a tab.
        MEDIA_TAB_AUDIO_CAPTURE,

        // Capture video from a tab.
        MEDIA_TAB_VIDEO_CAPTURE,

        // Desktop and screen specific types.
        MEDIA_DESKTOP_VIDEO_CAPTURE,

        // Captures system audio.
        MEDIA_DESKTOP_AUDIO_CAPTURE,

        MEDIA_DEVICE_AUDIO_OUTPUT,

        // Number of MediaStream types. Not used for any real request.
        NUM_MEDIA_TYPES
    }
}
