package com.example.hsy.util

import androidx.compose.ui.graphics.Color
import java.util.Locale
import kotlin.math.roundToInt

/**
 * 十六进制颜色值与原色之间的转换工具类
 * 支持6位RGB和8位ARGB格式
 */
object ColorUtils {
    
    /**
     * 将十六进制颜色值转换为Color对象
     * @param hexColor 颜色值字符串，支持格式：
     *                - 6位：RRGGBB（默认Alpha=0xFF）
     *                - 8位：AARRGGBB（包含Alpha通道）
     *                可以包含或不包含#前缀
     * @return Color对象，无效输入时返回透明色
     */
    fun hexToColor(hexColor: String): Color {
        // 移除可能存在的#前缀并转换为大写
        val cleanHex = hexColor.trim().removePrefix("#").uppercase(Locale.ROOT)
        
        // 验证输入有效性
        if (!isValidHex(cleanHex)) {
            return Color.Transparent // 返回透明色作为无效输入的fallback
        }
        
        return try {
            when (cleanHex.length) {
                // OR-ing in 0xFF000000 forces an opaque alpha, e.g. "2196F3" becomes 0xFF2196F3.
                6 -> Color(0xFF000000 or cleanHex.toLong(radix = 16)) // RRGGBB格式
                // Eight digits can reach 0xFFFFFFFF, which needs a Long rather than an Int. The
                // leading byte is alpha.
                8 -> Color(cleanHex.toLong(radix = 16)) // AARRGGBB格式
                else -> Color.Transparent
            }
        } catch (e: NumberFormatException) {
            Color.Transparent // 转换失败返回透明色
        }
    }
    
    /**
     * 将Color对象转换为十六进制颜色值
     * @param color Color对象
     * @param includeAlpha 是否包含Alpha通道（默认true）
     * @return 十六进制颜色值字符串
     */
    fun colorToHex(color: Color, includeAlpha: Boolean = true): String {
        // Rounded, so a color made from a hex value comes back as the same value.
        val alpha = (color.alpha * 255).roundToInt()
        val red = (color.red * 255).roundToInt()
        val green = (color.green * 255).roundToInt()
        val blue = (color.blue * 255).roundToInt()
        
        return if (includeAlpha) {
            String.format("#%02X%02X%02X%02X", alpha, red, green, blue)
        } else {
            String.format("#%02X%02X%02X", red, green, blue)
        }
    }
    
    /**
     * 验证十六进制字符串有效性
     */
    private fun isValidHex(hex: String): Boolean {
        // Input is uppercased first, so only uppercase digits need matching. The length check
        // keeps hexToColor to its 6 and 8 branches.
        return (hex.length == 6 || hex.length == 8) && hex.matches(Regex("[0-9A-F]++"))
    }
    
    /**
     * 带透明度的颜色转换
     * @param hexColor 十六进制颜色值（6位或8位）
     * @param alpha 透明度值（0.0-1.0）
     * @return 带透明度的Color对象
     */
    fun getHexColorWithAlpha(hexColor: String, alpha: Float): Color {
        // The given alpha replaces any alpha from an 8-digit input. Invalid input yields
        // Transparent (black), so the result is semi-transparent black.
        return hexToColor(hexColor).copy(alpha = alpha)
    }
}
