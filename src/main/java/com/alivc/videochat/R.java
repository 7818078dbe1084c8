package com.alivc.videochat;

public final class R {
}
