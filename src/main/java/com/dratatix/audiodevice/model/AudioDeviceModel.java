/*
 * One audio output in the device map: its name, its type when known, and whether it is the
 * selected route. Gson serialises the fields by name, so these are the keys JavaScript reads.
 */
package com.dratatix.audiodevice.model;

public class AudioDeviceModel implements Comparable<AudioDeviceModel> {
  private final String name;
  //  left null when unknown, so Gson leaves it out
  private String type;
  private boolean selected;

  public AudioDeviceModel(String name, String type) {
    this.name = name;
    this.type = type;
  }

  public AudioDeviceModel(String name) {
    this.name = name;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * Orders by name, so the list sent to JavaScript is alphabetical.
   */
  @Override
  public int compareTo(AudioDeviceModel other) {
    return name.compareTo(other.name);
  }
}
