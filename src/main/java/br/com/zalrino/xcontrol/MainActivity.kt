package br.com.zalrino.xcontrol

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.util.Log
import app.camera.CameraFlashPlugin

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    /**
     * The Dart side must open a MethodChannel with this same name.
     */
    private val channelName = "samples.flutter.dev/camera"
    private lateinit var cameraManager: CameraManager

    /**
     * Equal intervalEnd and intervalStart (3 and 3) make the offset zero, so the default timings
     * are used unchanged. Each call starts a new thread and does not wait for an earlier one to
     * finish.
     */
    private fun blinkTorch(payload : String) {
        Log.d("FulanoTeste", "inside blink camera")

        //intervalEnd, intervalStart
        val thread = BlinkThread(payload, payload.length, 3, 3, cameraManager)
        thread.start()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(CameraFlashPlugin())
        //MethodChannel
        Log.d("FulanoTeste", "configureFlutterEngine")
        val method : MethodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName)
        method.setMethodCallHandler(object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result)
            {
                Log.d("FulanoTeste", "inside method handler, call method = " + call.method)
                val method = call.method
                // The payload travels inside the method name: "blinkCamera;1011" splits into
                // ["blinkCamera", "1011"]. The name must contain ';', otherwise parts[1] does not
                // exist.
                val parts : List<String> = method.split(";");
                if (parts[0] == "blinkCamera") {
                    blinkTorch(parts[1])
                    // Success is reported as soon as the thread starts, before any pulse is sent.
                    result.success(1)
                } else {
                    result.notImplemented()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // blinkTorch uses this lateinit field, so a channel call must not be handled before this
        // assignment.
        cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
        val cameraId = cameraManager.cameraIdList[0]
        System.out.print("teste se printa no on create do fluuterrr");
        Log.d("FulanoTeste", "onCreate")


    }

    //classe que define a Thread para controlar o piscar da lanterna
    class BlinkThread @SuppressLint("NewApi") constructor(payloadThread: String, payload: Int, intervalEnd: Int, intervalStart: Int, cameraManager: CameraManager) : Thread() {
        //bits do payload
        private var payload: String = ""
        //tamanho do payload
        private var bitCount: Byte = 0
        private val onModeValue = "Camera.Parameters.FLASH_MODE_TORCH"
        private val offModeValue = "Camera.Parameters.FLASH_MODE_OFF"
        //intervalos de delay entre as trocas de estado
        private var intervalStart: Int = 0
        private var intervalEnd: Int = 0


        //offsets de início e fim
        private var startOnOffset: Long = 54
        private var startOffOffset: Long = 46
        private val endOnOffset: Long = 54
        private val endOffOffset: Long = 46

        private var lastToggleMillis: Long = 0 //variável auxiliar
        //durações curtas
        private var shortOnDuration: Long = 77
        private var shortOffDuration: Long = 23
        //durações longas
        private var longOnDuration: Long = 27
        private var longOffDuration: Long = 73



        //startup e end patterns, bit flags, mode values, on/off durations
        private var bitFlags = arrayOf(false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false)

        private var modeValues = arrayOf<String>(offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue,
                offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue,
                offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue,
                offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue,
                offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue,
                offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue, offModeValue)

        /**
         * Slot 0 is the start marker, slots 1..bitCount are the bits, and slot bitCount+1 is the
         * end marker. With 48 slots, bitCount may be at most 46.
         */
        private var onDurations = arrayOf(shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
                shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
                shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
                shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
                shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
                shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration)

        private var offDurations = arrayOf(shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
                shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
                shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
                shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
                shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
                shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration)

        lateinit var cameraManager: CameraManager
        private var cameraId = ""

        init {
            //obtenção de itens de sistema
            this.cameraManager = cameraManager
            //variável auxiliar para calcular possíveis offsets


            this.intervalEnd = intervalEnd
            this.intervalStart = intervalStart


            //offset de parâmetros
            val auxOffset = this.intervalStart - this.intervalEnd

            //ajustando os offsets dos padrões de início e fim , de acordo com as condições da câmera
            shortOnDuration += auxOffset
            shortOffDuration -= auxOffset
            longOnDuration += auxOffset
            // On gains the offset and off loses it, so each pair stays 100 ms long.
            longOffDuration -= auxOffset

            //retorno ao padrão pré ajustes, mas já com breve delay em todos da sequência. Desta fora, ainda temos as durações originais (padrão)
            // mas com os ajsutes de condições de câmera
            onDurations = arrayOf(shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
                    shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
                    shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
                    shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
                    shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration,
                    shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration, shortOnDuration)

            // Rebuilt after the shift because the property initializers captured the unshifted
            // 77/23 values.
            offDurations = arrayOf(shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
                    shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
                    shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
                    shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
                    shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration,
                    shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration, shortOffDuration)

            // Always the first camera; an empty cameraIdList throws here. The torch is switched
            // off while the thread is constructed.
            cameraId = this.cameraManager.cameraIdList[0]
            this.cameraManager.setTorchMode(cameraId, false)

            //inicia o tamanho do payload
            this.bitCount = payload.toByte()

            //inicia o payload
            this.payload = payloadThread

            //ajusta de acordo com os offsets
            this.onDurations[0] = startOnOffset + this.intervalStart - this.intervalEnd
            this.offDurations[0] = startOffOffset + this.intervalEnd - this.intervalStart
            // The bit count comes from the Int constructor argument, not from payloadThread. It
            // must equal payloadThread.length, because bits are read from payloadThread[i-1]
            // below.
            this.onDurations[this.bitCount + 1] = endOnOffset + this.intervalStart - this.intervalEnd
            this.offDurations[this.bitCount + 1] = endOffOffset + this.intervalEnd - this.intervalStart


            var i = this.bitCount
            while (i > 0) {
                // Character i-1 drives slot i; any character other than '1' keeps the short
                // timing.
                if (this.payload[i - 1].toString() == "1") {
                    //seta flag como ouve mudança de estado
                    //seta padrão para 1 no modo ligado
                    this.bitFlags[i.toInt()] = true
                    this.modeValues[i.toInt()] = this.onModeValue
                    this.onDurations[i.toInt()] = this.longOnDuration
                    // A '1' gets 27 ms on and 73 ms off; a '0' keeps 77/23.
                    this.offDurations[i.toInt()] = this.longOffDuration
                }
                i--
            }
        }

        //gerenciar a thread,  ciclos de liga/desliga
        @SuppressLint("NewApi")
        @TargetApi(23)
        override fun run() {
            //inicia desligado=
            cameraId = cameraManager.cameraIdList[0]
            // The torch is off, then 1000 ms pass in the dark before the start marker. This thread
            // has no durationFactor, so every pair lasts exactly 100 ms.
            cameraManager.setTorchMode(cameraId, false)




            //obtem a hora em milisegundos
            val startMillis = System.currentTimeMillis()

            //verifica se o tempo passou de 1s de inicialização


            while (System.currentTimeMillis() - startMillis < 1000);

            Log.i("payload na thread", payload)
            //varre cada bit, com o tamanho definidO
            for (i in 0..bitCount+1) {
                // The timestamp is taken before setTorchMode, so call latency counts inside the on
                // interval. The inclusive range sends bitCount + 2 pulses. Example: "1011" takes
                // about 1000 + 6 × 100 + 1000 = 2600 ms.
                lastToggleMillis = System.currentTimeMillis();

                cameraId = cameraManager.cameraIdList[0]
                cameraManager.setTorchMode(cameraId, true)

                while (System.currentTimeMillis() - lastToggleMillis < onDurations[i]);
                //obter a hora
                lastToggleMillis = System.currentTimeMillis()

                cameraId = cameraManager.cameraIdList[0]
                // The last pass through here leaves the torch off for the closing 1000 ms wait. No
                // broadcast is sent when this thread ends, unlike Camera2Thread.
                cameraManager.setTorchMode(cameraId, false)

                while (System.currentTimeMillis() - lastToggleMillis < offDurations[i]);

            }

            ////////////// ENCERRA O BLINK DA CÂMERA NA MORTE ///////////
            lastToggleMillis = System.currentTimeMillis()

            //espera 1s antes de encerrar
            while (System.currentTimeMillis() - lastToggleMillis < 1000);
        }
    }
}
