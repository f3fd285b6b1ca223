package com.ixtavan.ei.event_bus

//完成游戏
class FinishGameEvent()
