package com.intellij.clion.embedded.execution.rtos.freertos

import com.jetbrains.cidr.execution.debugger.memory.Address
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** An address as the RTOS scripts print it: a JSON number. */
object AddressAsLongSerializer : KSerializer<Address> {
  override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Address", PrimitiveKind.LONG)

  override fun serialize(encoder: Encoder, value: Address) = encoder.encodeLong(value.unsignedLongValue)

  override fun deserialize(decoder: Decoder): Address = Address.fromUnsignedLong(decoder.decodeLong())
}
