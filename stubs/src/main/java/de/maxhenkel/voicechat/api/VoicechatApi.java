// Stand-in for Simple Voice Chat's VoicechatApi.
package de.maxhenkel.voicechat.api;

public interface VoicechatApi {
}
