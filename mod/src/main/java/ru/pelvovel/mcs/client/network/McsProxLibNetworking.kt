/*
 * Provides an optional fallback transport through ProxLib, reached only by reflection so the mod
 * also runs without it. register probes for the library, installs proxy handlers for two packet
 * ids under VENDOR_ID, and sets the volatile available flag that the send methods and
 * ClientNetworkManager check. Outgoing viseme and emotion values are packed into small big-endian
 * byte layouts with DataOutputStream and sent through sendProxPacket. Incoming bytes are decoded
 * with the same layouts, matched to the sender entity's UUID and pushed into VisemeManager or
 * ClientEmotionStateManager. Parse and send failures are logged at debug level and dropped.
 */
package ru.pelvovel.mcs.client.network

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.lang.reflect.Proxy
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import org.slf4j.LoggerFactory
import ru.pelvovel.mcs.client.state.ClientEmotionStateManager
import ru.pelvovel.mcs.client.voice.Viseme
import ru.pelvovel.mcs.client.voice.VisemeManager
import ru.pelvovel.mcs.emotion.EmotionType

@Environment(EnvType.CLIENT)
object McsProxLibNetworking {

    private val logger = LoggerFactory.getLogger("MCS/ProxLib")

    /**
     * VENDOR_ID combined with a packet id forms the ProxPacketIdentifier in both directions, so
     * both sides must agree on 301 with 0 for viseme and 1 for emotion.
     */
    private const val VENDOR_ID = 301
    private const val VISEME_PACKET_ID = 0
    private const val EMOTION_PACKET_ID = 1

    /**
     * Volatile so that a value written by register is seen by readers on any thread.
     */
    @Volatile
    private var available = false

    fun register() {
        try {
            Class.forName("me.enderkill98.proxlib.ProxLib")
            registerHandlers()
            // The flag is set only after both handlers are installed, so a failure midway leaves
            // the fallback disabled.
            available = true
            logger.info("ProxLib detected — fallback networking registered")
        } catch (_: ClassNotFoundException) {
            available = false
            logger.info("ProxLib not found — fallback networking disabled")
        } catch (e: Exception) {
            // Reflection errors thrown from registerHandlers, such as a missing method, land here
            // and also disable the fallback.
            available = false
            logger.warn("ProxLib init failed: {}", e.message)
        }
    }

    fun isAvailable(): Boolean = available

    private fun registerHandlers() {
        val proxLibClass = Class.forName("me.enderkill98.proxlib.ProxLib")
        val packetIdentifierClass = Class.forName("me.enderkill98.proxlib.ProxPacketIdentifier")
        val ofMethod = packetIdentifierClass.getMethod("of", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)

        val visemeId = ofMethod.invoke(null, VENDOR_ID, VISEME_PACKET_ID)
        val emotionId = ofMethod.invoke(null, VENDOR_ID, EMOTION_PACKET_ID)

        val handlerClass = Class.forName("me.enderkill98.proxlib.ProxLib\$PacketHandler")
        val addHandlerMethod = proxLibClass.getMethod("addHandlerFor", packetIdentifierClass, handlerClass)

        // Handler arguments: sender entity first, payload bytes third
        val visemeHandler = Proxy.newProxyInstance(handlerClass.classLoader, arrayOf(handlerClass)) { _, method, args ->
            if (method.name == "handle" && args != null && args.size >= 3) {
                // This branch runs only for handle calls with three or more arguments; any other
                // interface method invoked on the proxy just returns null.
                val sender = args[0]
                val data = args[2] as ByteArray
                handleVisemePacket(sender, data)
            }
            null
        }

        val emotionHandler = Proxy.newProxyInstance(handlerClass.classLoader, arrayOf(handlerClass)) { _, method, args ->
            if (method.name == "handle" && args != null && args.size >= 3) {
                val sender = args[0]
                val data = args[2] as ByteArray
                handleEmotionPacket(sender, data)
            }
            null
        }

        // Each identifier gets its own proxy, so the byte layout is chosen by which handler
        // ProxLib calls, not by anything inside the bytes.
        addHandlerMethod.invoke(null, visemeId, visemeHandler)
        addHandlerMethod.invoke(null, emotionId, emotionHandler)
    }

    private fun handleVisemePacket(sender: Any?, data: ByteArray) {
        try {
            val stream = DataInputStream(ByteArrayInputStream(data))
            // The viseme layout is a single unsigned byte, 0..255.
            val visemeId = stream.readUnsignedByte()
            // The bytes are read before the UUID lookup; a sender without a resolvable UUID drops
            // the packet silently.
            val uuid = getEntityUuid(sender) ?: return
            VisemeManager.setRemoteViseme(uuid, Viseme.fromId(visemeId))
        } catch (e: Exception) {
            logger.debug("Failed to parse ProxLib viseme packet: {}", e.message)
        }
    }

    private fun handleEmotionPacket(sender: Any?, data: ByteArray) {
        try {
            val stream = DataInputStream(ByteArrayInputStream(data))
            // The emotion layout is 7 bytes: an unsigned byte type id, a 4-byte float intensity,
            // then an unsigned short duration of 0..65535 ticks. Shorter data throws EOFException,
            // which is caught below.
            val typeId = stream.readUnsignedByte()
            val intensity = stream.readFloat()
            val duration = stream.readUnsignedShort()
            val uuid = getEntityUuid(sender) ?: return
            ClientEmotionStateManager.updateState(uuid, EmotionType.fromId(typeId), intensity, duration)
        } catch (e: Exception) {
            logger.debug("Failed to parse ProxLib emotion packet: {}", e.message)
        }
    }

    private fun getEntityUuid(entity: Any?): UUID? {
        if (entity == null) return null
        return try {
            // Looks up method_5667 on the sender's runtime class and expects a UUID back; any
            // failure, including a null or non-UUID result, yields null.
            val method = entity.javaClass.getMethod("method_5667")
            method.invoke(entity) as UUID
        } catch (_: Exception) {
            null
        }
    }

    fun sendViseme(visemeId: Int) {
        if (!available) return
        try {
            val buf = ByteArrayOutputStream()
            val stream = DataOutputStream(buf)
            // writeByte keeps only the low 8 bits, so an id of 256 would go out as 0.
            stream.writeByte(visemeId)
            sendProxPacket(VISEME_PACKET_ID, buf.toByteArray())
        } catch (e: Exception) {
            logger.debug("Failed to send ProxLib viseme: {}", e.message)
        }
    }

    fun sendEmotion(emotionTypeId: Int, intensity: Float, durationTicks: Int) {
        if (!available) return
        try {
            val buf = ByteArrayOutputStream()
            val stream = DataOutputStream(buf)
            stream.writeByte(emotionTypeId)
            stream.writeFloat(intensity)
            // writeShort keeps the low 16 bits and the receiver reads them unsigned, so durations
            // up to 65535 arrive intact, while 70000 arrives as 4464.
            stream.writeShort(durationTicks)
            sendProxPacket(EMOTION_PACKET_ID, buf.toByteArray())
        } catch (e: Exception) {
            logger.debug("Failed to send ProxLib emotion: {}", e.message)
        }
    }

    private fun sendProxPacket(packetId: Int, bytes: ByteArray) {
        val mc = class_310.method_1551()
        // Nothing is sent unless field_1724 and method_1562() on the class_310 instance are both
        // non-null.
        if (mc.field_1724 == null || mc.method_1562() == null) return

        // These lookups repeat on every send; a reflection failure here propagates to the caller's
        // catch, which logs it at debug level.
        val proxLibClass = Class.forName("me.enderkill98.proxlib.ProxLib")
        val packetIdentifierClass = Class.forName("me.enderkill98.proxlib.ProxPacketIdentifier")
        val ofMethod = packetIdentifierClass.getMethod("of", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
        val id = ofMethod.invoke(null, VENDOR_ID, packetId)

        // sendPacket is resolved by the exact parameter types class_310, ProxPacketIdentifier and
        // ByteArray, so a different signature throws NoSuchMethodException.
        val sendMethod = proxLibClass.getMethod("sendPacket", class_310::class.java, packetIdentifierClass, ByteArray::class.java)
        sendMethod.invoke(null, mc, id, bytes)
    }
}
