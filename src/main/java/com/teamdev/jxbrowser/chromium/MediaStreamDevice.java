package com.teamdev.jxbrowser.chromium;

/**
 * A media stream device (a microphone or a camera) with its name, id and type.
 */
public final class MediaStreamDevice {
    private final String name;
    private final String id;
    private final MediaStreamType type;

    /**
     * No field takes part in equals or hashCode, so two devices with the same values are still
     * unequal.
     */
    public MediaStreamDevice(String name, String id, MediaStreamType type) {
        this.name = name;
        this.id = id;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public MediaStreamType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "MediaStreamDevice{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", type=" + type +
                '}';
    }
}
