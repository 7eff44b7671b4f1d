// Stand-in for ProxLib's ProxPacketIdentifier.
package me.enderkill98.proxlib;

public record ProxPacketIdentifier(int vendorId, int packetId) {
    public static ProxPacketIdentifier of(int vendorId, int packetId) {
        return new ProxPacketIdentifier(vendorId, packetId);
    }
}
