/*
 * Labels where a spam report came from; value is copied into the report's reason string.
 */
package ru.pelraro.woof.controller.spam;

public enum ChatType {
  CHAT("chat"),
  SNAP("snap"),
  PROFILE("profile"),
  GROUPCHAT("groupchat"),
  LIVECHAT("livechat");

  final String value;

  ChatType(String name) {
    this.value = name;
  }

}
